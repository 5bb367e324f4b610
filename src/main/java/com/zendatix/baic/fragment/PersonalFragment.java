/*
 * Profile screen showing the nickname, a round portrait, points and the car number, with tap
 * targets that open the related activities. Its data comes from two signed requests. loadUserInfo
 * fills the name, portrait and points and also writes the nickname, open_SDK flag and usable
 * points into UserModel before saving it. loadCarInfo shows or hides the car number. Both reload
 * in onResume and whenever the fragment is un-hidden, so values edited on other screens show up on
 * return. The portrait URL from the last successful load is kept and handed to the user-setting
 * screen.
 */
package com.zendatix.baic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.activity.BindDeviceActivity;
import com.zendatix.baic.activity.FeedbackActivity;
import com.zendatix.baic.activity.MyCarActivity;
import com.zendatix.baic.activity.PointDetailActivity;
import com.zendatix.baic.activity.SettingActivity;
import com.zendatix.baic.activity.SystemMessageActivity;
import com.zendatix.baic.activity.UserSettingActivity;
import com.zendatix.baic.activity.WebViewHaveHeadActivity;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.MyCarQueryRequestModel;
import com.zendatix.baic.models.requestModels.GetUserDeviceRequestMode;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetCarInfoRequest;
import com.zendatix.baic.request.GetUserPortraitRequest;
import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    private TextView pointNumView;
    private TextView moneyView;
    private TextView carNumView;
    private View deviceLayout;
    private View settingLayout;
    private View allPointLayout;
    private View couponLayout;
    private View myCarLayout;
    private View feedbackLayout;
    private View editLayout;
    private View myOrderLayout;
    private ImageView portraitView;
    private ImageView messageView;
    private TextView nameView;

    /**
     * Built once in onCreateView and reused for every portrait bind, so it must exist before a
     * user-info callback arrives.
     */
    private ImageOptions imageOptions;
    /**
     * Starts empty, so tapping edit before any successful load passes "" as headURL; each
     * successful user-info load replaces it.
     */
    private String portraitUrl = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View myView = inflater.inflate(R.layout.fragment_personal, container, false);
        bindViews(myView);
        // Runs before loadUserInfo so the options are ready when its callback binds the portrait.
        initImageOptions();
        loadUserInfo();

        return myView;
    }

    protected void initImageOptions() {
        // Portraits are cropped to a circle, stretched with FIT_XY, cached in memory, and replaced
        // by the default user image when loading fails.
        imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setUseMemCache(true)
                .setCircular(true)
                .setFailureDrawableId(R.drawable.userimage_default)
                .build();
    }

    /**
     * Every tappable view routes to this fragment's onClick; the name and portrait views are only
     * updated, never clicked.
     */
    private void bindViews(View myView) {

        pointNumView = (TextView) myView.findViewById(R.id.tv_my_point_num);
        moneyView = (TextView) myView.findViewById(R.id.tv_money);
        carNumView = (TextView) myView.findViewById(R.id.tv_my_carnum);

        deviceLayout = myView.findViewById(R.id.layout_device);
        deviceLayout.setOnClickListener(this);

        settingLayout = myView.findViewById(R.id.layout_seting);
        settingLayout.setOnClickListener(this);

        allPointLayout = myView.findViewById(R.id.layout_all_point);
        allPointLayout.setOnClickListener(this);

        couponLayout = myView.findViewById(R.id.layout_coupon);
        couponLayout.setOnClickListener(this);

        nameView = (TextView)myView.findViewById(R.id.tv_name);
        portraitView = (ImageView)myView.findViewById(R.id.user_portrait);

        messageView = (ImageView)myView.findViewById(R.id.iv_message);
        messageView.setOnClickListener(this);

        myCarLayout = myView.findViewById(R.id.layout_mycar);
        myCarLayout.setOnClickListener(this);

        myOrderLayout = myView.findViewById(R.id.layout_myorder);
        myOrderLayout.setOnClickListener(this);

        feedbackLayout = myView.findViewById(R.id.layout_feedback);
        feedbackLayout.setOnClickListener(this);

        editLayout = myView.findViewById(R.id.layout_edit);
        editLayout.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hide/show transactions do not trigger onResume, so this refresh covers a tab switched
        // back into view; hiding does nothing.
        if(!hidden) {
            loadUserInfo();
            loadCarInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadCarInfo();
        loadUserInfo();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the tapped view's id; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.layout_device:
                Intent intentDevice = new Intent(getActivity() , BindDeviceActivity.class);
                startActivity(intentDevice);
                break;
            case R.id.layout_seting:
                Intent intentSeting = new Intent(getActivity() , SettingActivity.class);
                startActivity(intentSeting);
                break;
            case R.id.layout_all_point:
                Intent intentPoint = new Intent(getActivity() , PointDetailActivity.class);
                startActivity(intentPoint);
                break;
            case R.id.layout_feedback:
                Intent intentFeedback = new Intent(getActivity() , FeedbackActivity.class);
                startActivity(intentFeedback);
                break;

            case R.id.layout_myorder:
                break;

            case R.id.layout_mycar:
                Intent intentMycar = new Intent(getActivity() , MyCarActivity.class);
                startActivity(intentMycar);
                break;

            case R.id.iv_message:
                Intent intentMsg = new Intent(getActivity() , SystemMessageActivity.class);
                startActivity(intentMsg);
                break;

            case R.id.layout_edit:
                Intent intentEdit = new Intent(getActivity() , UserSettingActivity.class);
                // Passes the last loaded portrait URL so the edit screen can show the current
                // picture.
                intentEdit.putExtra("headURL",portraitUrl);
                startActivity(intentEdit);
                break;

            case R.id.layout_coupon:
                // Opens the coupon page in the web-view activity, which reads its address from the
                // "linkUrl" extra.
                Intent intentCoupon = new Intent(getActivity() , WebViewHaveHeadActivity.class);
                intentCoupon.putExtra("linkUrl","http://api.drive-service.example/bqproject/modules/renewalTicket/apply.html");
                startActivity(intentCoupon);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks the server for the car bound to the current appId and shows its plate number, or hides
     * the view when there is none.
     */
    private void loadCarInfo()
    {
        MyCarQueryRequestModel requestModel = new MyCarQueryRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        GetCarInfoRequest carInfoRequest = new GetCarInfoRequest(requestModel);

        carInfoRequest.setSigned(true);
        carInfoRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) throws JSONException {
                // Two levels of success: the transport-level check first, then the body's
                // "success" flag. When the flag is false, the method returns and the car number
                // view keeps its previous state. getBoolean and getString throw JSONException for
                // a missing key, and onComplete lets that propagate instead of catching it.
                if (AppUtils.isRequestSuccessful(request)) {
                    Boolean res = request.getResponseJson().getBoolean("success");
                    if (false == res) {

                        return;
                    }
                    String carNum = request.getResponseJson().getString("carNo");
                    request.getResponseJson().optString("owner");
                    request.getResponseJson().optString("vCode");
                    request.getResponseJson().optString("eCode");
                    // A blank number hides the view and clears its text. For example, carNo ""
                    // leads to GONE with empty text, while a non-blank value makes the view
                    // visible again, even after an earlier hide.
                    if (AppUtils.isBlank(carNum)) {
                        carNumView.setVisibility(View.GONE);
                        carNumView.setText("");
                    }else {
                        carNumView.setVisibility(View.VISIBLE);
                        carNumView.setText(carNum);
                    }
                }
            }
        });
        carInfoRequest.send(getActivity());
    }

    /**
     * Fetches the nickname, portrait, open_SDK flag and usable points for the current appId and
     * device token, then updates both the screen and the saved UserModel.
     */
    public void loadUserInfo() {
        GetUserDeviceRequestMode requestModel = new GetUserDeviceRequestMode();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        GetUserPortraitRequest portraitRequest = new GetUserPortraitRequest(requestModel);

        portraitRequest.setSigned(true);
        portraitRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if (AppUtils.isRequestSuccessful(request)) {
                    // Any missing key throws inside the try, and the fields set before it stay
                    // changed. For example, if "usableIntegral" is absent, the name and portrait
                    // are already updated, but save() and the points label are skipped.
                    try {
                        portraitUrl = request.getResponseJson().getString("portrait");
                        String nickName = request.getResponseJson().getString("nickName");
                        Boolean open_SDK = request.getResponseJson().getBoolean("open_SDK");

                        // Overwrites any locally stored first name with the server's value each
                        // time this runs.
                        UserModel.getInstance().setFirstName(nickName);
                        nameView.setText(nickName);
                        // xUtils loads the image asynchronously into portraitView using the
                        // circular options built in initImageOptions.
                        x.image().bind(portraitView, portraitUrl, imageOptions);

                        UserModel.getInstance().setOpen_SDK(open_SDK);

                        // Points are kept as a string in UserModel, and save() persists all the
                        // fields set above together.
                        UserModel.getInstance().setUsableIntegral(request.getResponseJson().getString("usableIntegral"));
                        UserModel.getInstance().save();

                        request.getResponseJson().optString("carStruts");
                        request.getResponseJson().optString("obdId");
                        pointNumView.setText(UserModel.getInstance().getUsableIntegral());

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    // Shown only when the request itself fails; a successful request with missing
                    // keys only prints a stack trace.
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });

        portraitRequest.send(getActivity());
    }
}
