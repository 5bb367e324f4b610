/*
 * Settings screen that routes each row tap to another screen or action: binding a device, privacy,
 * about, the help page, clearing the external cache, logging out, and switching automatic journey
 * recording. The recording switch lives in the isautocheckjourney preference. Whenever the switch
 * is turned on, or the turn-off is confirmed, the value is mirrored into AppConfig.journeyConfig
 * and pushed to JourneyManager. Logout asks for confirmation through a two-button dialog, then
 * sends a signed request whose callback clears user data and closes the screen.
 */
package com.zendatix.baic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.config.AppConfig;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.LogoutRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.LogoutRequest;
import com.zendatix.baic.ui_elements.MyDialog1;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.FileObjectStore;
import com.zendatix.baic.utilities.PreferenceStore;
import com.evvirix.journey.http.listener.JourneyManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout bindDeviceLayout, autoCheckLayout, aboutUsLayout, clearCacheLayout;
	private RelativeLayout intervalLayout, privacyLayout, logoutLayout, helpLayout, bluetoothLayout;
	private ImageButton backButton;
	private TextView titleText;
	private ImageView autoCheckImage;
	/**
	 * Read from the preference when the views are set up; the toggle listener reads the preference
	 * again instead of this field.
	 */
	private boolean autoCheckOn;
	private MyDialog1 dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
	}
	
	private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText("设置");
        backButton.setOnClickListener(this);
        autoCheckImage = (ImageView) findViewById(R.id.auto_check_cb);
        autoCheckImage.setOnClickListener(new AutoCheckListener());
		bindDeviceLayout = (RelativeLayout) findViewById(R.id.r_bindDevice);
		bluetoothLayout = (RelativeLayout) findViewById(R.id.bluetoothDevicesHolder);
		bluetoothLayout.setOnClickListener(this);
		autoCheckLayout = (RelativeLayout) findViewById(R.id.auto_check_rl);
		intervalLayout = (RelativeLayout) findViewById(R.id.rl_set_interval);
		bindDeviceLayout.setOnClickListener(this);
		helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
		aboutUsLayout = (RelativeLayout) findViewById(R.id.about_us);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		privacyLayout = (RelativeLayout) findViewById(R.id.rl_yinsi);
		logoutLayout = (RelativeLayout) findViewById(R.id.rl_zhuxiao);
		clearCacheLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		privacyLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);//帮助条目，WebView跳转
		// When the SDK is off, the two recording rows are hidden and the preference is forced to
		// false, so the read below shows the off image instead of taking the true default.
		if (UserModel.getInstance().getOpen_SDK()) {
			autoCheckLayout.setVisibility(View.VISIBLE);
			intervalLayout.setVisibility(View.VISIBLE);
		} else {
			autoCheckLayout.setVisibility(View.GONE);
			intervalLayout.setVisibility(View.GONE);
			PreferenceStore.getInstance().putBoolean(false, "isautocheckjourney");
		}
		// Defaults to true when the preference was never written, which can only reach here while
		// the SDK is on.
		autoCheckOn = PreferenceStore.getInstance().getBoolean("isautocheckjourney", true);
		if (autoCheckOn) {
			autoCheckImage.setImageResource(R.drawable.setting_auto_check_on);
		} else {
			autoCheckImage.setImageResource(R.drawable.setting_auto_check_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			finish();
			break;
		case R.id.about_us :
		    Intent aboutus = new Intent(this,AboutUsActivity.class);
		    startActivity(aboutus);
		    break;
		case R.id.r_bindDevice://绑定设备 
			Intent intent = new Intent(this, BindDeviceActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_yinsi:// 隐私保护
			Intent intent1 = new Intent(this, YinSiActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_zhuxiao:// 注销
			showLogoutDialog();
			break;
		case R.id.rl_clear_cache://清理缓存
			// Clearing runs at once on the main thread. The two toasts only report it, and the
			// second is posted 4000 ms later however long the clear took.
			FileObjectStore.clearDirectoryContents(getExternalCacheDir());
			showToast("清理缓存中...");
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showToast("清理完毕。");
				}
			}, 4000);
			break;
		case R.id.rl_help: //打开帮助网页
			// The help page address is built from the base path plus a fixed page path and passed
			// in the linkUrl extra.
			Intent intent2 = new Intent(this,WebViewHaveHeadActivity.class);
			intent2.putExtra("linkUrl", "http://api.telematics.example/api_bq/".replace("api/","") + "appdownload/modules/singlepage/help_android.html");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private void showLogoutDialog() {
		// The handler below reacts to these two button ids: bt_queren closes the dialog and starts
		// the logout, and bt_quxiao only closes it.
		dialog = new MyDialog1(SettingActivity.this, R.layout.dialog_2, new int[]{R.id.bt_quxiao, R.id.bt_queren});
		dialog.setOnCenterItemClickListener(new MyDialog1.OnCenterItemClickListener() {
			
			@Override
			public void OnCenterItemClick(MyDialog1 dialog, View view) {
				switch (view.getId()) {
				case R.id.bt_queren:
					dialog.dismiss();
					logout();
					break;
				case R.id.bt_quxiao:
					dialog.dismiss();
					break;
				default:
					break;
				}
				
			}
		});
		dialog.show();
	}

	/**
	 * Sends a signed logout for the current app id. The callback clears local user data and
	 * finishes the screen.
	 */
	private void logout() {

		showLoading();

		LogoutRequestModel requestModel = new LogoutRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());

		LogoutRequest request = new LogoutRequest(requestModel);
		request.setSigned(true);

        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
            if (AppUtils.isRequestSuccessful(request)) {
                try {
                    if (!request.getResponseJson().getBoolean("success")) {
                        showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                    }
                    //清除用户数据
                    AppUtils.logoutUser();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
            }
            // Placed after both branches and outside the try, so the loading indicator closes on
            // every path through the callback.
            hideLoading();
            }
        });

        request.send(this);
    }
	
	/**
	 * Toggles automatic journey recording. Turning it off asks for confirmation first; turning it
	 * on applies at once.
	 */
	private class AutoCheckListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the stored preference rather than autoCheckOn, which these toggles never
			// update.
			boolean autocheck_open = PreferenceStore.getInstance().getBoolean("isautocheckjourney", true);
			if (autocheck_open) {
				showConfirmDialog("",  "您确认关闭手机自动记录行程功能吗?关闭后睿驾智行将无法通过手机采集到您的位置数据，因此将无法为您提供相关的额外很多服务。", "我要关闭",
                        "我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                }, new DialogInterface.OnClickListener() {
                    // The second listener carries the switch-off. The first does nothing, so
                    // choosing it leaves the image, preference and config unchanged.
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        autoCheckImage.setImageResource(R.drawable.setting_auto_check_off);
                        PreferenceStore.getInstance().putBoolean(false, "isautocheckjourney");
						// The shared config is changed before setConfigData so JourneyManager
						// receives the new isAutoMode value.
						AppConfig.journeyConfig.isAutoMode = false;
						JourneyManager.getInstance().setConfigData(AppConfig.journeyConfig, getApplication());
                    }
                });
			} else {
				autoCheckImage.setImageResource(R.drawable.setting_auto_check_on);
				PreferenceStore.getInstance().putBoolean(true, "isautocheckjourney");
				AppConfig.journeyConfig.isAutoMode = true;
				JourneyManager.getInstance().setConfigData(AppConfig.journeyConfig, getApplication());
			}
		}
		
	}

}
