/*
 * Runs the car-use tab. It inflates the layout, fetches the user's car from the server and shows
 * its image and a brand-plus-serial label, and opens the car-location or e-fence screen on click.
 * initViews must run before initData, because the request callback writes into the views. When the
 * tab is shown again and no car serial has been loaded, the fetch is retried.
 */
package com.zendatix.baic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.activity.CarLocationActivity;
import com.zendatix.baic.activity.EFenceActivity;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.MyCarQueryRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetCarInfoRequest;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DebugLog;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CarLifeFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = "CarLifeFragment";

    /**
     * Set from the response's "carSerious" field. It stays blank until a fetch succeeds, and
     * onHiddenChanged uses that to decide whether to fetch again.
     */
    private String carSerial;

    private TextView carTypeText;    // 车型

    private ImageView carImage;   // 车图片


    //4s查询
    private RelativeLayout inquire4sLayout;

    private RelativeLayout sellerInquireLayout;

    //车辆定位
    private RelativeLayout carLocationLayout;

    //电子围栏
    private RelativeLayout efenceLayout;

    private ImageOptions imageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_car_life, container, false);

        initViews(rootView);

        initData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.logMessage(TAG,"onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        //刷新车辆信息
        if (!hidden) {
            if (AppUtils.isBlank(carSerial)) {
                loadMyCar();
            }
        }
    }

    void initViews(View view) {

        //读取通用标题
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.ib_left);
        // INVISIBLE rather than GONE keeps the button's space, so the title stays where the shared
        // title layout places it.
        imageButton.setVisibility(View.INVISIBLE);
        TextView titleText = (TextView) view.findViewById(R.id.txt_title);
        titleText.setText("用车");

        //读取我的车
        carImage = (ImageView) view.findViewById(R.id.iv_my_carimg);
        carTypeText = (TextView) view.findViewById(R.id.tv_mycar_type);

        inquire4sLayout = (RelativeLayout) view.findViewById(R.id.l_4s_inquire);
        sellerInquireLayout = (RelativeLayout) view.findViewById(R.id.rl_seller_inquire);
        carLocationLayout = (RelativeLayout) view.findViewById(R.id.l_car_location);
        efenceLayout = (RelativeLayout) view.findViewById(R.id.l_efence);

        inquire4sLayout.setOnClickListener(this);
        sellerInquireLayout.setOnClickListener(this);
        carLocationLayout.setOnClickListener(this);
        efenceLayout.setOnClickListener(this);
    }

    void initData() {

        // Built before loadMyCar is called, because the request callback binds the car image with
        // these options.
        imageOptions = new ImageOptions.Builder().setIgnoreGif(false).
                setImageScaleType(ImageView.ScaleType.FIT_XY).build();// 图片控件 ScaleType

        //读取车辆信息
        loadMyCar();
    }

    private void loadMyCar() {
        MyCarQueryRequestModel requestModel = new MyCarQueryRequestModel();
        // The app id comes from the UserModel singleton, so the user must be loaded before this
        // fragment fetches.
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        GetCarInfoRequest getCarInfoRequest = new GetCarInfoRequest(requestModel);
        getCarInfoRequest.setSigned(true);
        getCarInfoRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        // getBoolean throws when "success" is missing. The catch only prints the
                        // error, so the user sees no dialog and the views stay unchanged.
                        boolean success = request.getResponseJson().getBoolean("success");
                        if (!success) {
                            CarLifeFragment.this.showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        } else {
                            // carSerial is assigned before the other keys are read. If
                            // "carSerious" is present but "url" is missing, carSerial is already
                            // set when the exception occurs, so no image or label is shown and a
                            // later show does not retry.
                            carSerial = request.getResponseJson().getString("carSerious");
                            String carBand = request.getResponseJson().getString("carBand");
                            String imageUrl = request.getResponseJson().getString("url");
                            // xUtils loads the image from imageUrl and binds it to carImage
                            // asynchronously.
                            x.image().bind(carImage, imageUrl, imageOptions);

                            // The label joins brand and serial with one space, so a carBand of "A"
                            // and a carSerial of "B" show "A B".
                            carTypeText.setText(carBand + " " + carSerial);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        getCarInfoRequest.send(getActivity());
    }

    @Override
    public void onClick(View v) {

        // Only the location and e-fence ids start a screen. Clicks on the other registered layouts
        // match no case.
        switch (v.getId()) {

            //车辆定位
            case R.id.l_car_location:
                startActivity(new Intent(getActivity(), CarLocationActivity.class));
                break;
            //电子围栏
            case R.id.l_efence:
                startActivity(new Intent(getActivity(), EFenceActivity.class));
                break;
        }
    }
}
