/*
 * Lets the user enter or confirm a car's series, model, plate number, VIN and engine code, and
 * sends them to the server. On creation two signed requests run at once. One loads the
 * series-to-models catalogue into two linked spinners. The other loads the user's stored car,
 * fills the plate and VIN fields and picks its series and model. Either reply may come first, so
 * the stored names are kept in savedSeries and savedModel and applied again when the spinners are
 * built or the series changes. Submitting checks the fields, sends them, and on success clears the
 * user's confirmation flag and closes.
 */
package com.zendatix.baic.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.MyCarAddRequestModel;
import com.zendatix.baic.models.requestModels.MyCarQueryRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetCarInfoRequest;
import com.zendatix.baic.request.GetCarTypeRequest;
import com.zendatix.baic.request.NewCarInfoRequest;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.IdCardValidator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppendMyCarActivity extends BaseActivity implements View.OnClickListener {
	private Spinner seriesSpinner, modelSpinner;
	private List<String> seriesNames, modelNames;
	/**
	 * Model-name lists in the same order as seriesNames, so index i holds the models of
	 * seriesNames.get(i); created only when the catalogue reply succeeds, and null until then.
	 */
	private List<List> carModelsBySeries;
	private Button okButton;
	private EditText carNoEdit, vinEdit, engineCodeEdit;
	private TextView registerDateView, insureDateView;
	private View layoutEdit;
	/**
	 * Month fields hold Calendar's 0-based month; the date listeners add 1 only when building the
	 * displayed text.
	 */
	private int registerYear, registerMonth, registerDay;
	private int insureYear, insureMonth, insureDay;
	private ImageView backView;
	private String selectedSeries;
	private String selectedModel;
	/**
	 * Series and model names of the car already stored on the server, kept so that whichever reply
	 * arrives last can still select them in the spinners.
	 */
	private String savedSeries, savedModel;
	/**
	 * Taken from the launching intent; when non-blank, the back arrow is hidden and the back key
	 * is ignored.
	 */
	private String obdId;
	private ArrayAdapter<String> seriesAdapter;
	private ArrayAdapter<String> modelAdapter;
	/**
	 * One-character region prefixes that a plate's first character must match; filled in initData
	 * and checked in submitCar.
	 */
	private List<String> provinceNames = null;
	
	private IdCardValidator vehicleUtils;
	//车牌号输入限定
	TextWatcher carNoWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The text is read from the field itself rather than from s, then filtered; when
			// filtering changes it, setText runs this watcher again, but the second pass finds
			// nothing to remove, so the recursion stops after one round.
			String beforeText=carNoEdit.getText().toString().trim(); 
			
			String afterText=filterCarNo(beforeText.trim());
			
			if(!beforeText.equals(afterText)){
				
				carNoEdit.setText(afterText);
				// The cursor is put after the last kept character so typing continues at the end
				// of the cleaned text.
				carNoEdit.setSelection(afterText.length());
				
			}
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appendmycar);
		// Read before initViews, which uses it to decide whether the back arrow is shown.
		obdId = getIntent().getStringExtra("obdId");
		initViews();
		initData();
	}
	
	private void initViews() {
		
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
		if (!AppUtils.isBlank(obdId)) {

			backView.setVisibility(View.GONE);
		}
		
		seriesSpinner = (Spinner) findViewById(R.id.spinner_series_car);
		modelSpinner = (Spinner) findViewById(R.id.spinner_model_car);
		carNoEdit = (EditText) findViewById(R.id.edit_carNo);
		carNoEdit.addTextChangedListener(carNoWatcher);
		vinEdit = (EditText) findViewById(R.id.edit_vCode);
		engineCodeEdit = (EditText) findViewById(R.id.edit_eCode);
		layoutEdit = findViewById(R.id.layout_edit);
		registerDateView = (TextView) findViewById(R.id.tv_date_register);
		insureDateView = (TextView) findViewById(R.id.tv_date_insure);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		//车辆信息验证
		vehicleUtils = new IdCardValidator();

	}

	//过滤输入的车牌号字符串中的特殊字符
	public static String filterCarNo(String carNo){
		
		// Keeps ASCII letters, digits and characters from U+4E00 to U+9FA5, and removes everything
		// else, spaces and punctuation included; for example "京A·123 45" becomes "京A12345".
		String regEx="[^a-zA-Z0-9\u4e00-\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(carNo);
		return m.replaceAll("").trim();
	}


	private void initData() {
		seriesNames = new ArrayList<String>();
		modelNames = new ArrayList<String>();
		// Both requests are sent together and may complete in either order; loadCarInfo and
		// setupSpinners each handle the case where the other has not finished yet.
		loadCarSeries();

		loadCarInfo();

		// 初始化为当前日期
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date date = new Date();
		calendar.setTime(date);

		// Both dates start at today's date and are overwritten only by the date listeners.
		registerYear = calendar.get(Calendar.YEAR);
		registerMonth = calendar.get(Calendar.MONTH);// 月份是从0开始的
		registerDay = calendar.get(Calendar.DAY_OF_MONTH);

		insureYear = calendar.get(Calendar.YEAR);
		insureMonth = calendar.get(Calendar.MONTH);// 月份是从0开始的
		insureDay = calendar.get(Calendar.DAY_OF_MONTH);

		//初始化车牌输入的省份的汉字表
		if (provinceNames==null) {
			this.provinceNames = new ArrayList<String>();
		}else {
			provinceNames.clear();
		}
		
		provinceNames.add("京");
		provinceNames.add("津");
		provinceNames.add("沪");
		provinceNames.add("渝");
		provinceNames.add("冀");
		provinceNames.add("豫");
		provinceNames.add("云");
		provinceNames.add("辽");
		provinceNames.add("晋");
		provinceNames.add("湘");
		provinceNames.add("皖");
		provinceNames.add("鲁");
		provinceNames.add("鄂");
		provinceNames.add("苏");
		provinceNames.add("浙");
		provinceNames.add("赣");
		provinceNames.add("新");
		provinceNames.add("桂");
		provinceNames.add("甘");
		provinceNames.add("黑");
		provinceNames.add("蒙");
		provinceNames.add("陕");
		provinceNames.add("吉");
		provinceNames.add("闽");
		provinceNames.add("贵");
		provinceNames.add("粤");
		provinceNames.add("青");
		provinceNames.add("藏");
		provinceNames.add("川");
		provinceNames.add("宁");
		provinceNames.add("琼");

	}

	private void setupSpinners() {
		// With an empty catalogue modelNames stays the empty list made in initData, so the model
		// spinner starts empty.
		if (carModelsBySeries.size() != 0) {
			modelNames = (List<String>) carModelsBySeries.get(0);
		}

		seriesAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, seriesNames);
		seriesSpinner.setAdapter(seriesAdapter);
		// A saved car whose info arrived before the catalogue gets its series chosen here.
		if (seriesNames.contains(savedSeries)) seriesSpinner.setSelection(seriesNames.indexOf(savedSeries));
		modelAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, modelNames);
		modelSpinner.setAdapter(modelAdapter);

		seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

				// The model list is taken at the same index as the chosen series, so seriesNames
				// and carModelsBySeries must stay in step; a new adapter is built because
				// modelNames now refers to a different list.
				selectedSeries = seriesNames.get(position);
				modelNames = carModelsBySeries.get(position);
				modelAdapter = new ArrayAdapter<String>(AppendMyCarActivity.this, R.layout.spinner_layout, modelNames);

				modelSpinner.setAdapter(modelAdapter);
				// The saved car's model is chosen again in its own series' list.
				if (modelNames.contains(savedModel)) modelSpinner.setSelection(modelNames.indexOf(savedModel));

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

				// selectedModel is set only here, so submitCar refuses to send until the model
				// spinner has reported a selection.
				selectedModel = modelNames.get(position);

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Stores the picked date and shows it as year-month-day with the month made 1-based; a picked
	 * month of 0 and day 5 appears as the year followed by "-1-5".
	 */
	private DatePickerDialog.OnDateSetListener registerDateListener = new DatePickerDialog.OnDateSetListener() {

		// 当DatePickerDialog关闭时，更新日期显示
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			registerYear = year;
			registerMonth = month;
			registerDay = day;

			UpdateDate();
		}

		// 更新日期显示
		private void UpdateDate() {
			// 在TextView上显示日期
			registerDateView.setText(registerYear + "-" + (registerMonth + 1) + "-" + registerDay);
		}

	};

	/**
	 * Same handling as registerDateListener, applied to the insurance date fields and view.
	 */
	private DatePickerDialog.OnDateSetListener insureDateListener = new DatePickerDialog.OnDateSetListener() {

		// 当DatePickerDialog关闭时，更新日期显示
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			insureYear = year;
			insureMonth = month;
			insureDay = day;

			UpdateDate();
		}

		// 更新日期显示
		private void UpdateDate() {
			// 在TextView上显示日期
			insureDateView.setText(insureYear + "-" + (insureMonth + 1) + "-" + insureDay);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			submitCar();
			break;
		case R.id.iv_back:
			
			startActivity(new Intent(this, DevicAactivationGuideActivity.class));
			finish();
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast; no
	 * request is built until all of them pass.
	 */
	private void submitCar() {

		// Only the VIN is trimmed and upper-cased, so a lower-case entry is checked and sent in
		// upper case.
		final String vin = vinEdit.getText().toString().trim().toUpperCase();
		final String carNo = carNoEdit.getText().toString();
		final String eCode = engineCodeEdit.getText().toString();

		if (AppUtils.isBlank(selectedSeries)) {
			showToast("请选择车系");
			return;
		}
		if (AppUtils.isBlank(selectedModel)) {
			showToast("请选择车型");
			return;
		}

		// The plate is optional; when given it must be 7 characters, start with one of
		// provinceNames and have a second character accepted by AppUtils.isLetters, so "京A12345"
		// passes these checks while "A123456" fails the prefix check.
		if (!AppUtils.isBlank(carNo)) {
			if (carNo.length()!=7) {
				showToast("请输入完整的汽车车牌号");
				return;
			}
			if (!provinceNames.contains(carNo.substring(0, 1))) {
				showToast("请输入正确的汽车车牌号");
				return;
			}
		
			if (!AppUtils.isLetters(carNo.substring(1, 2))) {
				showToast("请输入正确的汽车车牌号");
				return;
			}
		}
		

		if (AppUtils.isBlank(vin)) {
			showToast("请输入汽车车架号码");
			return;
		}

		// Length is checked first, so the 17-character rule reports its own message before
		// isValidVin runs.
		if (vin.length() != 17) {
			showToast("您输入完整的车架号");
			return;
		}

		if (!IdCardValidator.isValidVin(vin)) {
			showToast("您输入的车架号有误，请再次确认。");
			return;
		}

		// The series goes into carBand and the model into carSerious, the same keys loadCarInfo
		// reads back.
		MyCarAddRequestModel requestModel = new MyCarAddRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setCarNo(carNo);
		requestModel.setvCode(vin);
		requestModel.setCarBand(selectedSeries);
		requestModel.setCarSerious(selectedModel);
		requestModel.seteCode(eCode);
		showLoading();
		NewCarInfoRequest request = new NewCarInfoRequest(requestModel);
		request.setSigned(true);

		request.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void onComplete(ApiRequest request) {
				hideLoading();

				if (AppUtils.isRequestSuccessful(request)) {
					try {
						JSONObject jsonObj = request.getResponseJson();
						// A request judged successful can still carry success=false, which shows
						// the error description instead of closing.
						if (!jsonObj.getBoolean("success")) {
							
							showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
						} else {
							// Only this branch closes the screen; every failure path, including a
							// parse exception, leaves the form open for another try.
							UserModel.getInstance().setmNeedConfirmationCarData(false);
							UserModel.getInstance().save();
							finish();
							
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
				}
			}
		});

		request.send(this);
	}

	private void loadCarInfo() {
		showLoading();
		MyCarQueryRequestModel requestModel = new MyCarQueryRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		GetCarInfoRequest request = new GetCarInfoRequest(requestModel);
		request.setSigned(true);

		request.setCallback(new ApiRequest.RequestCallback() {

			@Override
			public void onComplete(ApiRequest request) {
				hideLoading();
				if (AppUtils.isRequestSuccessful(request)) {
					try {
						JSONObject jsonObj = request.getResponseJson();
						if (!jsonObj.getBoolean("success")) {
							showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
						} else {
							// Each getString here throws if its key is absent, so a reply missing
							// any of these seven keys ends in the catch before any field is
							// filled.
							request.getResponseJson().getString("url");
							String mCarBand = request.getResponseJson().getString("carBand");
							String mCarSerious = request.getResponseJson().getString("carSerious");
							String mCarNo = request.getResponseJson().getString("carNo");
							request.getResponseJson().getString("owner");
							String mVCode = request.getResponseJson().getString("vCode");
							request.getResponseJson().getString("eCode");

							if (!AppUtils.isBlank(mCarNo)) {
								carNoEdit.setText(mCarNo);
							}
							
							if (!AppUtils.isBlank(mVCode)) {
								vinEdit.setText(mVCode);
							}

							if (!AppUtils.isBlank(mCarBand)) {
								// Stored even when the spinners already exist, so a later series
								// selection can still pick savedModel out of its own list.
								savedSeries = mCarBand;
								savedModel = mCarSerious;
								// 匹配品牌
								SpinnerAdapter apsAdapter = seriesSpinner.getAdapter(); // 得到SpinnerAdapter对象
								// The adapter is null if the series response has not yet arrived,
								// and then setupSpinners preselects the saved series.
								if (apsAdapter != null) {
									int k = apsAdapter.getCount();
									if (k > 0) {
										for (int j = 0; j < k; j++) {
											if (mCarBand.equals(apsAdapter.getItem(j).toString())) {
												// This selection also triggers the series listener,
												// which swaps in that series' models and selects
												// savedModel there.
												seriesSpinner.setSelection(j, true); // 默认选中项
												break;
											}

										}

									}
								}
								
								// 匹配型号
								SpinnerAdapter modelAdapter = modelSpinner.getAdapter(); // 得到SpinnerAdapter对象
								// This loop matches against whatever model list is attached now,
								// which may belong to the first series; the series listener's own
								// selection covers the stored series' list.
								if (modelAdapter != null) {
									int k = modelAdapter.getCount();
									if (k > 0) {
										for (int i = 0; i < k; i++) {
											if (mCarSerious.equals(modelAdapter.getItem(i).toString())) {
												modelSpinner.setSelection(i, true); // 默认选中项
												break;
											}
										}
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
				}
			}
		});

		request.send(this);
	}

	private void loadCarSeries() {
		showLoading();
		MyCarQueryRequestModel requestModel = new MyCarQueryRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		GetCarTypeRequest request = new GetCarTypeRequest(requestModel);
		request.setSigned(true);

		request.setCallback(new ApiRequest.RequestCallback() {
			private List<String> serious;// List<String> 型号
			
			@Override
			public void onComplete(ApiRequest request) {
				hideLoading();

				if (AppUtils.isRequestSuccessful(request)) {
					try {
						JSONObject jsonObj = request.getResponseJson();
						if (!jsonObj.getBoolean("success")) {
							
							showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
						} else {
							// The "date" array holds objects whose keys are series names mapped to
							// arrays of model names; [{"A":["a1","a2"]},{"B":["b1"]}] gives
							// seriesNames [A, B] and carModelsBySeries [[a1, a2], [b1]].
							JSONArray jsonAray = jsonObj.getJSONArray("date");
							carModelsBySeries = new ArrayList<List>();
							List<JSONObject> seriesElements = new ArrayList<JSONObject>();
							// 获取车系
							for (int i = 0; i < jsonAray.length(); i++) {
								JSONObject obj = (JSONObject) jsonAray.get(i);
								Iterator<String> it = obj.keys();// 车系名称
								while (it.hasNext()) {
									seriesNames.add(it.next());
									// The owning object is added once per key, so seriesElements
									// stays index-aligned with seriesNames even when one object
									// holds several series.
									seriesElements.add(obj);
								}
							}
							// 基于车系 获取型号
							for (int i = 0; i < seriesNames.size(); i++) {
								// Each model list is looked up in the element that holds its
								// series key.
								JSONObject obj = seriesElements.get(i);
								JSONArray seriesModels = obj.getJSONArray(seriesNames.get(i)); // 型号列表
								serious = new ArrayList<String>();
								for (int j = 0; j < seriesModels.length(); j++) {
									// optString gives each entry as text, so a non-string model
									// value is kept in string form rather than failing the parse.
									String str = seriesModels.optString(j);
									serious.add(str);
								}
								carModelsBySeries.add(serious);
							}
							// The spinners are built only after both lists are complete, since
							// setupSpinners and its listeners read carModelsBySeries by index.
							setupSpinners();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
				}
			}
		});

		request.send(this);
	}

	@Override
	protected void onDestroy()  {
		super.onDestroy();
		
		if (!seriesNames.isEmpty()) {
			seriesNames.clear();
			seriesNames=null;
		}
		
		if (!modelNames.isEmpty()) {
			modelNames.clear();
			modelNames=null;
		}
		
		// 车系列表只在请求成功后才创建
		if (carModelsBySeries != null && !carModelsBySeries.isEmpty()) {
			carModelsBySeries.clear();
			carModelsBySeries=null;
		}
		
		if (!provinceNames.isEmpty()) {
			provinceNames.clear();
			provinceNames=null;
		}
		if (modelAdapter!=null) {
			modelAdapter.clear();
			modelAdapter=null;
		}
	}

	   //重写返回事件
		@Override
		public void onBackPressed() {
			 // With a non-blank obdId the event is consumed without calling super, so the back key
			 // leaves the screen open; otherwise it opens the activation guide and closes, like
			 // the back arrow.
			 if (AppUtils.isBlank(obdId)) {
			
			 startActivity(new Intent(this,DevicAactivationGuideActivity.class));
             finish();
			 }
		}
	
}
