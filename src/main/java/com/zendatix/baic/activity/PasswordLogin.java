/*
 * Phone number and password login screen. initViews binds the views, masks the password and starts
 * with the terms box unticked. bindAndPrefill attaches handlers and prefills both fields from
 * intent extras. attemptLogin checks terms and input lengths, then sends the login request; on
 * success it stores appId, secret and optional balances in the UserModel singleton, saves it and
 * opens MainActivity. Back always opens Login and finishes this screen.
 */
package com.zendatix.baic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.LoginRequest;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.LoginRequestModel;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登录
 */
public class PasswordLogin extends BaseActivity implements View.OnClickListener {

	/** 用户名编辑框 **/
	private EditText usernameEdit;
	/** 密码编辑框 **/
	private EditText passwordEdit;
	/** 忘记密码 **/
	private TextView forgotPasswordText;
	/** 登录按钮 **/
	private Button loginButton;
	/** 显示密码按钮 **/
	private ImageView showPasswordButton;
	/** 当前密码状态：0=隐藏/1=可见 **/
	private int passwordState;
	/**
	 * initViews overwrites this with false, so the user must tick the box before logging in.
	 */
	private boolean agreedToTerms = true;
	private ImageView agreeCheckBox;

	private TextView platformLink;

	private TextView privacyLink;

	private TextView useLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_password_login);
		initViews();
		bindAndPrefill();

	}

	/**
	 * 初始化界面
	 */
	private void initViews() {

		this.usernameEdit = (EditText) findViewById(R.id.et_login_username);
		this.passwordEdit = (EditText) findViewById(R.id.et_login_password);

		this.forgotPasswordText = (TextView) findViewById(R.id.tv_losspassword);
		passwordEdit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// 0 matches the masked transformation just applied; the toggle in onClick relies on the
		// two staying in step.
		passwordState = 0;
		this.loginButton = (Button) findViewById(R.id.btn_login1);
		this.showPasswordButton = (ImageView) findViewById(R.id.iv_look_world);
		this.showPasswordButton.setOnClickListener(this);
		// 标题栏
		TextView titleTextView = (TextView) findViewById(R.id.txt_title);
		titleTextView.setText("密码登录");
		titleTextView.setTextColor(Color.parseColor("#000000"));
		ImageButton backBtn = (ImageButton) findViewById(R.id.ib_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		agreeCheckBox = (ImageView) findViewById(R.id.iv_login_02);
		agreeCheckBox.setOnClickListener(this);
		// Unticked icon set alongside the flag so the image always reflects agreedToTerms.
		agreedToTerms = false;
		agreeCheckBox.setImageResource(R.drawable.checkbox_normal_login);
		this.platformLink = (TextView) findViewById(R.id.platformTv);
		this.privacyLink = (TextView) findViewById(R.id.privacyTv);
		this.useLink = (TextView) findViewById(R.id.useTv);
		this.platformLink.setOnClickListener(this);
		this.privacyLink.setOnClickListener(this);
		this.useLink.setOnClickListener(this);
	}

	/**
	 * 绑定事件并预填充用户输入
	 */
	private void bindAndPrefill() {
		// 绑定事件
		this.forgotPasswordText.setOnClickListener(this);
		this.loginButton.setOnClickListener(this);

		Intent intent = this.getIntent();
		// Both extras must be non-blank; if either is missing, neither field is prefilled.
		if (!AppUtils.isBlank(intent.getStringExtra("username"))
				&& !AppUtils.isBlank(intent.getStringExtra("passworde"))) {
			usernameEdit.setText(intent.getStringExtra("username"));

			passwordEdit.setText(intent.getStringExtra("passworde"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login1:
			attemptLogin();
			break;
		case R.id.iv_look_world:
			// Switches between plain and masked display and swaps the eye icon to match.
			if (this.passwordState == 0) {
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPasswordButton.setImageResource(R.drawable.passworld_seen);
				this.passwordState = 1;
			} else {
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPasswordButton.setImageResource(R.drawable.passworld_unseen);
				this.passwordState = 0;
			}
			// Puts the cursor back at the end after the transformation changes.
			passwordEdit.setSelection(passwordEdit.getText().length());
			break;
		case R.id.tv_losspassword:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.iv_login_02:
			// Flips the flag and its icon together.
			if (agreedToTerms) {
				agreeCheckBox.setImageResource(R.drawable.checkbox_normal_login);
				agreedToTerms = false;
			} else {
				agreeCheckBox
						.setImageResource(R.drawable.checkbox_pressed_login);
				agreedToTerms = true;
			}

			break;
		case R.id.platformTv:
			Intent fuwuIntent = new Intent(this, WebViewTitleActivity.class);
			// All three agreement links open the same web activity under the "linkUrl" extra. The
			// URLs differ only in their type parameter: 101, 100 and 102.
			String linkUrl = "http://api.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=101";
			fuwuIntent.putExtra("linkUrl", linkUrl);
			Log.d("PasswordLogin", "linkUrl = " + linkUrl);
			startActivity(fuwuIntent);
			break;
		case R.id.privacyTv:
			Intent privacyIntent = new Intent(this, WebViewTitleActivity.class);
			String privacylinkUrl = "http://api.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=100";
			privacyIntent.putExtra("linkUrl", privacylinkUrl);
			Log.d("PasswordLogin", "linkUrl = " + privacylinkUrl);
			startActivity(privacyIntent);
			break;
		case R.id.useTv:
			Intent useIntent = new Intent(this, WebViewTitleActivity.class);
			String uselinkUrl = "http://api.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=102";
			useIntent.putExtra("linkUrl", uselinkUrl);
			Log.d("PasswordLogin", "linkUrl = " + uselinkUrl);
			startActivity(useIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * onStart and onStop only delegate to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Checks run in order and stop at the first failure: terms, non-blank phone, phone length of
	 * exactly 11, non-blank password, then password length 6 to 12 after trimming. A 10-digit
	 * number is rejected. The request itself carries the untrimmed password text.
	 */
	private void attemptLogin() {

		if (!agreedToTerms) {
			showToast("您还未同意隐私条款及服务协议！");
			return;
		}

		if (AppUtils.isBlank(usernameEdit.getText().toString().trim())) {
			showToast("请输入手机号码");
			return;
		}
		if (usernameEdit.getText().toString().trim().length() != 11) {
			showToast("手机号码不正确");
			return;
		}

		if (AppUtils.isBlank(passwordEdit.getText().toString().trim())) {
			showToast("请输入密码");
			return;
		}
		if (passwordEdit.getText().toString().trim().length() < 6
				|| passwordEdit.getText().toString().trim().length() > 12) {
			showToast("密码长度为6~12个字节");
			return;
		}
		LoginRequestModel requestModel = new LoginRequestModel();
		requestModel.setUsername(usernameEdit.getText().toString().trim());
		requestModel.setPassword(passwordEdit.getText().toString());
		LoginRequest request = new LoginRequest(requestModel);

		showLoading();
		request.setCallback(new ApiRequest.RequestCallback() {

			@Override
			public void onComplete(ApiRequest request) {

				hideLoading();
				if (AppUtils.isRequestSuccessful(request)) {

					try {
						Boolean isSuccess;
						isSuccess = request.getResponseJson().getBoolean(
								"success");
						if (isSuccess) {
							// optJSONObject gives null when "userSocialDriver" is absent or not an
							// object. Then appId and secret are read from the top level; otherwise
							// they are read from the nested object along with the two balance
							// fields.
							if (request.getResponseJson().optJSONObject(
									"userSocialDriver") == null) {
								UserModel.getInstance().setmAppId(
										request.getResponseJson().getInt(
												"appId"));
								UserModel.getInstance().setSecretKey(
										request.getResponseJson().getString(
												"secret"));
							} else {
								JSONObject userInfo = request
										.getResponseJson().getJSONObject(
												"userSocialDriver");
								UserModel.getInstance().setmAppId(
										userInfo.getInt("appId"));
								UserModel.getInstance().setSecretKey(
										userInfo.getString("secret"));
								UserModel.getInstance().setUsableGiveMoney(
										userInfo.getString("usableGiveMoney"));
								UserModel.getInstance().setUsableIntegral(
										userInfo.getString("usableIntegral"));

							}

							// Persists the updated singleton before leaving, so later requests can
							// read appId and the secret.
							UserModel.getInstance().save();
							goToMain();

						} else {
							showAlertDialog(SDApplication.getInstance().getString(
									R.string.error_text), request
									.getErrorDescription());
							// This early return skips the finish log below; every other path
							// reaches it.
							return;
						}
					} catch (JSONException e) {
						// Only JSONException is caught, and its message is shown in the error
						// dialog.
						showAlertDialog(SDApplication.getInstance().getString(
								R.string.error_text), e.getLocalizedMessage());
					}

				} else {
					showAlertDialog(SDApplication.getInstance().getString(
							R.string.error_text), request.getErrorDescription());
				}
				DebugLog.logMessage("Login", "Request Finished");

			}
		});
		request.send(this);

	}

	/**
	 * Finishes this screen so back from MainActivity does not return to login.
	 */
	private void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// Back always starts Login and finishes, rather than returning to whatever screen launched
		// this one.
		startActivity(new Intent(this, Login.class));

		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
