/*
 * Shows the signed-in user's car details fetched from the server and lets the owner name, plate
 * number and engine number be edited and sent back. onCreate binds the views with the edit
 * controls hidden, then initData starts the query and sets up the date and province state. The
 * query callback fills the fields and uses the placeholder 未填写 for blank values. The edit button
 * enables the three fields, clears placeholders and shows the save button. Saving validates,
 * posts, and on success simulates a back click. A hidden edit button marks edit mode, so back
 * restores the view state and reloads instead of leaving.
 */
package com.zendatix.baic.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetCarInfoRequest;
import com.zendatix.baic.request.UpdateCarInfoRequest;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.MyCarEditRequestModel;
import com.zendatix.baic.models.requestModels.MyCarQueryRequestModel;
import com.zendatix.baic.utilities.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的爱车
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImage;// 返回
	private TextView editButton;// 编辑
	private Button saveButton;// 保存	
	private View editLayout;// 编辑栏
	private View registerLayout;// 登记日期栏
	private View insureLayout;// 保险日期栏
	private TextView carTypeView;// 车型
	private TextView registerDateText;// 登记日期
	private TextView insureDateText;// 保险日期
	private EditText ownerEdit;// 车主姓名
	private EditText carNoEdit;// 车牌号码
	private EditText vCodeEdit;// 车架号
	private EditText engineCodeEdit;// 发动机号
	private EditText carBandEdit;
	private TextView titleText;
	private LinearLayout carTypeLayout;// 车型栏
	/** 图片显示参数设置 **/
	private ImageOptions imageOptions;
	private ImageView carImage;// 车型图片

	private DatePickerDialog datePickerDialog;

	/**
	 * Months here are zero-based, as Calendar and DatePicker use them; only the displayed text
	 * adds 1.
	 */
	private int registerYear;// 登记日期-年

	private int registerMonth;// 登记日期-月

	private int registerDay;// 登记日期-日

	private int insureYear;// 保险日期-年

	private int insureMonth;// 保险日期-月

	private int insureDay;// 保险日期-日

	/**
	 * Filled in initData and emptied and nulled in onDestroy; saveCarInfo checks a plate's first
	 * character against it.
	 */
	private List<String> plateProvinces = null;// 车牌省份简称

	private boolean editMode = false;

	/**
	 * 车牌输入监听，主要用于非法字符的消除
	 */
	TextWatcher carNoWatcher = new TextWatcher() {

		// Reads the field itself rather than s and writes back only when filtering changed
		// something. The nested onTextChanged that setText triggers finds nothing to strip, so the
		// recursion stops after one level.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = carNoEdit.getText().toString().trim();
			// Example: typing "京A 12-34" leaves "京A1234".
			String carNo = filterCarNo(str.trim());
			if (!str.equals(carNo)) {
				carNoEdit.setText(carNo);
				// setText resets the cursor, so it is moved back to the end to keep typing
				// natural.
				carNoEdit.setSelection(carNo.length());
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

	/**
	 * Stores the picked date so the next dialog opens on it, then shows it as year-month-day;
	 * picker month 0 displays as 1.
	 */
	private DatePickerDialog.OnDateSetListener registerDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			registerYear = year;
			registerMonth = monthOfYear;
			registerDay = dayOfMonth;
			updateRegisterDate();

		}

		/**
		 * 更新登记日期显示
		 */
		private void updateRegisterDate() {
			registerDateText.setText(registerYear + "-" + (registerMonth + 1)
					+ "-" + registerDay);
		}

	};

	/**
	 * Same as the register listener but for the insurance date fields.
	 */
	private DatePickerDialog.OnDateSetListener insureDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			insureYear = year;
			insureMonth = monthOfYear;
			insureDay = dayOfMonth;
			updateInsureDate();

		}

		/**
		 * 更新保险日期显示
		 */
		private void updateInsureDate() {
			insureDateText.setText(insureYear + "-" + (insureMonth + 1) + "-"
					+ insureDay);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycar);
		initViews();
		initData();
	}

	/**
	 * Car type is read-only here: carBandEdit is disabled and only ever filled from the query. The
	 * type row, edit panel and save button start hidden.
	 */
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.iv_back);
		backImage.setOnClickListener(this);
		ownerEdit = (EditText) findViewById(R.id.edit_owner);
		carNoEdit = (EditText) findViewById(R.id.edit_carNo);
		vCodeEdit = (EditText) findViewById(R.id.edit_vCode);
		engineCodeEdit = (EditText) findViewById(R.id.edit_eCode);
		carBandEdit = (EditText) findViewById(R.id.edit_car_tape);
		carBandEdit.setEnabled(false);
		carNoEdit.addTextChangedListener(carNoWatcher);
		editLayout = findViewById(R.id.layout_edit);
		registerLayout = findViewById(R.id.layout_register);
		registerLayout.setOnClickListener(this);
		insureLayout = findViewById(R.id.layout_insure);
		insureLayout.setOnClickListener(this);
		registerDateText = (TextView) findViewById(R.id.tv_date_register);
		insureDateText = (TextView) findViewById(R.id.tv_date_insure);
		editButton = (TextView) findViewById(R.id.tv_edit);
		titleText = (TextView) findViewById(R.id.txt_title);
		editButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.btn_ok);
		saveButton.setOnClickListener(this);
		carTypeLayout = (LinearLayout) findViewById(R.id.ll_mycar_type);
		carTypeLayout.setVisibility(View.GONE);
		editLayout.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		carTypeView = (TextView) findViewById(R.id.tv_mycar_type);
		carImage = (ImageView) findViewById(R.id.iv_my_carimg);

	}

	/**
	 * 过滤车牌
	 */
	public static String filterCarNo(String carNo) {
		// Strips every character that is not an ASCII letter, digit or CJK ideograph in the range
		// 4E00–9FA5, so spaces and punctuation vanish. Shared with the plate watcher.
		return Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]").matcher(carNo)
				.replaceAll("").trim();
	}

	private void initData() {
		// Built before the query starts because the query callback passes these options when
		// binding the car image.
		imageOptions = new ImageOptions.Builder().setIgnoreGif(false)

		.setImageScaleType(ImageView.ScaleType.FIT_XY).build();

		loadCarInfo();
		// Both date pickers default to today until the user picks a date.
		final Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(new Date());
		registerYear = calendar.get(Calendar.YEAR);
		registerMonth = calendar.get(Calendar.MONTH);
		registerDay = calendar.get(Calendar.DAY_OF_MONTH);
		insureYear = calendar.get(Calendar.YEAR);
		insureMonth = calendar.get(Calendar.MONTH);
		insureDay = calendar.get(Calendar.DAY_OF_MONTH);
		// 车牌信息
		if (plateProvinces == null) {
			plateProvinces = new ArrayList<String>();
		} else {
			plateProvinces.clear();
		}
		plateProvinces.add("京");
		plateProvinces.add("津");
		plateProvinces.add("沪");
		plateProvinces.add("渝");
		plateProvinces.add("冀");
		plateProvinces.add("豫");
		plateProvinces.add("云");
		plateProvinces.add("辽");
		plateProvinces.add("晋");
		plateProvinces.add("湘");
		plateProvinces.add("皖");
		plateProvinces.add("鲁");
		plateProvinces.add("鄂");
		plateProvinces.add("苏");
		plateProvinces.add("浙");
		plateProvinces.add("赣");
		plateProvinces.add("新");
		plateProvinces.add("桂");
		plateProvinces.add("甘");
		plateProvinces.add("黑");
		plateProvinces.add("蒙");
		plateProvinces.add("陕");
		plateProvinces.add("吉");
		plateProvinces.add("闽");
		plateProvinces.add("贵");
		plateProvinces.add("粤");
		plateProvinces.add("青");
		plateProvinces.add("藏");
		plateProvinces.add("川");
		plateProvinces.add("宁");
		plateProvinces.add("琼");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			finish();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_edit:
			// Placeholder text is cleared so the user edits an empty field. saveCarInfo also
			// treats the placeholder as blank.
			editMode = true;
			titleText.setText("编辑爱车信息");
			carNoEdit.setEnabled(true);
			engineCodeEdit.setEnabled(true);
			ownerEdit.setEnabled(true);
			if (carNoEdit.getText().toString().trim().equals("未填写")) {
				carNoEdit.setText("");
			}
			if (ownerEdit.getText().toString().trim().equals("未填写")) {
				ownerEdit.setText("");
			}
			if (engineCodeEdit.getText().toString().trim().equals("未填写")) {
				engineCodeEdit.setText("");
			}
			editLayout.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			carTypeLayout.setVisibility(View.VISIBLE);
			carTypeView.setVisibility(View.GONE);
			carImage.setVisibility(View.GONE);
			break;
		case R.id.layout_register:
			// Date rows react only while the save button is visible, that is, in edit mode.
			if (saveButton.getVisibility() != View.VISIBLE)
				return;
			datePickerDialog = new DatePickerDialog(this, registerDateListener,
					registerYear, registerMonth, registerDay);
			datePickerDialog.show();
			break;
		case R.id.layout_insure:
			if (saveButton.getVisibility() != View.VISIBLE)
				return;
			datePickerDialog = new DatePickerDialog(this, insureDateListener,
					insureYear, insureMonth, insureDay);
			datePickerDialog.show();
			break;
		case R.id.btn_ok:
			saveCarInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取爱车信息
	 */
	private void loadCarInfo() {
		// showLoading is paired with hideLoading at the top of the callback, so the spinner ends
		// on every outcome. A JSON error is only printed, leaving the fields as they were.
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
						// When "success" is false, the request's error description is shown in an
						// alert and no field changes.
						if (request.getResponseJson().getBoolean("success")) {
							String imgUrl = request.getResponseJson()
									.getString("url");
							String carBand = request.getResponseJson()
									.getString("carBand");
							String carSerious = request.getResponseJson()
									.getString("carSerious");
							String carNo = request.getResponseJson().getString(
									"carNo");
							String owner = request.getResponseJson().getString(
									"owner");
							String vCode = request.getResponseJson().getString(
									"vCode");
							String eCode = request.getResponseJson().getString(
									"eCode");
							x.image().bind(carImage, imgUrl, imageOptions);
							// The same type text feeds the read-only label and the disabled field
							// shown in edit mode.
							carTypeView.setText(carBand + " " + carSerious);
							carBandEdit.setText(carBand + " " + carSerious);

							// Each blank value shows the placeholder, which the edit and save
							// paths recognise and treat as empty.
							if (!AppUtils.isBlank(carNo)) {
								carNoEdit.setText(carNo);
							} else {
								carNoEdit.setText("未填写");
							}
							if (!AppUtils.isBlank(owner)) {
								ownerEdit.setText(owner);
							} else {
								ownerEdit.setText("未填写");
							}
							if (!AppUtils.isBlank(vCode)) {
								vCodeEdit.setText(vCode);
							} else {
								vCodeEdit.setText("未填写");
							}
							if (!AppUtils.isBlank(eCode)) {
								engineCodeEdit.setText(eCode);
							} else {
								engineCodeEdit.setText("未填写");
							}
							// Restores the view state after each successful load: edit panel
							// shown, save hidden, edit button available.
							editLayout.setVisibility(View.VISIBLE);
							saveButton.setVisibility(View.GONE);
							editButton.setVisibility(View.VISIBLE);
						} else {
							showAlertDialog(SDApplication.getInstance().getString(
									R.string.error_text), request
									.getErrorDescription());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					showAlertDialog(SDApplication.getInstance().getString(
							R.string.error_text), request.getErrorDescription());
				}
			}
		});

		request.send(this);
	}

	/**
	 * 保存修改后的车辆信息
	 */
	private void saveCarInfo() {
		// Only owner, plate and engine number plus appId are sent; registration and insurance
		// dates and the frame number are not. Any field left as the placeholder or blank is sent
		// as an empty string.
		String owner = ownerEdit.getText().toString();
		String carNo = carNoEdit.getText().toString();
		String engineCode = engineCodeEdit.getText().toString();

		// 检查车主输入
		if (owner.equals("未填写") | AppUtils.isBlank(owner)) {
			owner = "";
		} else {
			// Length check: a 1-character name is rejected, and so is a 21-character one.
			if (owner.length() < 2 || owner.length() > 20) {
				showToast("请输入正确的姓名");
				return;
			}
		}

		// 检查车牌号
		if (carNo.equals("未填写") | AppUtils.isBlank(carNo)) {
			carNo = "";
		} else {
			// A plate must be exactly 7 characters after filtering. Its first character must be
			// one of the province abbreviations and the second must pass AppUtils.isLetters.
			// "京A12345" passes; "A123456" fails on the first character.
			if (carNo.length() != 7) {
				showToast("请输入完整的汽车车牌号");
				return;
			}
			if (!plateProvinces.contains(carNo.substring(0, 1))) {
				showToast("请输入正确的汽车车牌号");
				return;
			}
			if (!AppUtils.isLetters(carNo.substring(1, 2))) {
				showToast("请输入正确的汽车车牌号");
				return;
			}
		}

		if (engineCode.equals("未填写") | AppUtils.isBlank(engineCode)) {
			engineCode = "";
		} else {
			// A 5-character engine number is rejected; 6 or more is accepted.
			if (engineCode.length() < 6) {
				showToast("您输入的发动机号码过短");
				return;
			}
		}

		MyCarEditRequestModel requestModel = new MyCarEditRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setCarNo(carNo);
		requestModel.seteCode(engineCode);
		requestModel.setOwner(owner);
		showLoading();
		UpdateCarInfoRequest request = new UpdateCarInfoRequest(requestModel);
		request.setSigned(true);
		request.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void onComplete(ApiRequest request) {
				hideLoading();
				if (AppUtils.isRequestSuccessful(request)) {

					try {
						if (request.getResponseJson().getBoolean("success")) {

							showToast("修改车辆信息成功");
							// Routes through onClick to onBackPressed. The edit button is still
							// hidden, so this leaves edit mode and reloads rather than closing the
							// screen.
							backImage.performClick();
						} else {
							showAlertDialog(SDApplication.getInstance().getString(
									R.string.error_text), request
									.getErrorDescription());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showAlertDialog(SDApplication.getInstance().getString(
							R.string.error_text), request.getErrorDescription());
				}
			}
		});
		request.send(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs after super.onDestroy; the list is not used again once it is nulled.
		plateProvinces.clear();
		plateProvinces = null;
	}

	@Override
	public void onBackPressed() {
		// 编辑状态下返回时恢复查看状态并重新获取车辆信息
		if (editButton.getVisibility() == View.GONE) {
			editButton.setVisibility(View.VISIBLE);
			editMode = false;
			titleText.setText("我的爱车");
			carNoEdit.setEnabled(false);
			engineCodeEdit.setEnabled(false);
			ownerEdit.setEnabled(false);
			editLayout.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			carTypeLayout.setVisibility(View.GONE);
			carTypeView.setVisibility(View.VISIBLE);
			carImage.setVisibility(View.VISIBLE);
			loadCarInfo();
		} else {

			super.onBackPressed();

		}
	}

}
