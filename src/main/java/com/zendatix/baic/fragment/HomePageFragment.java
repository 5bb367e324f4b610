/*
 * Shows the home screen: a banner carousel, a summary of the user's total journeys, and tiles that
 * open other screens. onCreateView inflates the layout and binds the views in initViews, then
 * calls loadData, which builds the image options and sends two requests keyed by the user's app id
 * and device token. The journey-total reply fills the score, time and distance texts. The banner
 * reply fills the parallel bannerUrls and bannerLinks lists, and showBanners then builds one image
 * view per slot and sets an endless adapter over them. Both requests run again each time the
 * fragment is shown, and auto scroll stops while it is hidden.
 */
package com.zendatix.baic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.zendatix.baic.R;
import com.zendatix.baic.activity.BaiduQueryPOIActivity;
import com.zendatix.baic.activity.WebViewHaveHeadActivity;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.GetUserDeviceRequestMode;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetIndexBannerRequest;
import com.zendatix.baic.request.GetJnyTotalInfoRequest;
import com.zendatix.baic.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 主页信息
 */
public class HomePageFragment extends BaseFragment implements OnClickListener {
	private final String TAG = "HomePageFragment";

	// 图片缓存参数
	private ImageOptions bannerOptions;

	// 控件
	private RelativeLayout carThingLayout, carMaintainLayout, noopsycheLayout, severLayout;
	/**
	 * Filled only by the journey-total callback.
	 */
	private TextView accumulatedTimeText, accumulatedDistanceText, entiretyPointText;
	private ImageView exampleImage;
	private AutoScrollViewPager bannerPager;
	/**
	 * Rebuilt by showBanners on every banner reply; the adapter maps each pager position onto this
	 * array by modulo.
	 */
	private ImageView[] bannerImages;

	/**
	 * Parallel to bannerLinks: the link at index i belongs to the image at index i, and an empty
	 * link makes a tap on that image do nothing.
	 */
	private List<String> bannerUrls = new ArrayList<String>();
	private List<String> bannerLinks = new ArrayList<String>();

	public HomePageFragment() {
		super();
	}

	/*
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View contentView = inflater.inflate(R.layout.fragment_home_page, container, false);
		initViews(contentView);
		// Runs after initViews because both request callbacks write into the views it looks up.
		loadData();
		return contentView;
	}

	/*
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * @see android.app.Fragment#onHiddenChanged(boolean)
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads both data sets each time the fragment becomes visible again;
		// startAutoScroll(1000) waits one second before the first page change.
		if (!hidden) {
			loadJourneyTotal();
			loadBanners();
			bannerPager.startAutoScroll(1000);

		} else {
			// Stops the carousel timer so pages do not keep changing while the fragment is hidden.
			bannerPager.stopAutoScroll();
		}
	}

	void initViews(View contentView) {
		carThingLayout = (RelativeLayout) contentView.findViewById(R.id.rl_car_thing);
		carThingLayout.setOnClickListener(this);

		carMaintainLayout = (RelativeLayout) contentView.findViewById(R.id.car_maintain);
		carMaintainLayout.setOnClickListener(this);

		noopsycheLayout = (RelativeLayout) contentView.findViewById(R.id.rl_car_noopsyche);
		noopsycheLayout.setOnClickListener(this);

		severLayout = (RelativeLayout) contentView.findViewById(R.id.car_server);
		severLayout.setOnClickListener(this);

		accumulatedTimeText = (TextView) contentView.findViewById(R.id.tv_accumulated_time);
		accumulatedDistanceText = (TextView) contentView.findViewById(R.id.tv_accumulated_distance);
		entiretyPointText = (TextView) contentView.findViewById(R.id.entirety_point);
		exampleImage = (ImageView) contentView.findViewById(R.id.iv_is_example);
		bannerPager = (AutoScrollViewPager) contentView.findViewById(R.id.home_page_viewpage);
	}

	/**
	 * 加载数据
	 */
	void loadData() {
		// Built before the first banner request so it already exists when showBanners binds
		// images; FIT_XY stretches each image to fill its page, and GIFs are not ignored.
		bannerOptions = new ImageOptions.Builder().setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.FIT_XY)
				.build();
		loadJourneyTotal();
		loadBanners();
	}

	private void loadBanners() {
		// The request carries only the app id and device token from the user model singleton.
		GetUserDeviceRequestMode requestModel = new GetUserDeviceRequestMode();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		GetIndexBannerRequest bannerRequest = new GetIndexBannerRequest(requestModel);
		bannerRequest.setShowLoading(true);
		bannerRequest.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void onComplete(ApiRequest request) {
				// Failure is checked twice: first the transport result through AppUtils, then the
				// server's own success flag; both paths show the same error dialog.
				if (AppUtils.isRequestSuccess(request)) {
					try {
						boolean success = request.getResponseJson().getBoolean("success");
						if (!success) {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
						} else {
							JSONArray bannerArray = request.getResponseJson().getJSONArray("bannerArray");

							// Both lists are emptied on every successful reply, so a reload
							// replaces the banners instead of appending to them.
							bannerUrls.clear();
							bannerLinks.clear();
							// 处理三种情况
							// 没有请求回的banner 用默认图片
							if (bannerArray.length() == 0) {
								// With no banners, the bundled default image is added twice with
								// empty links, so it is shown but never opens a page, and the two
								// entries make showBanners create four views.
								String defaultBanner = "assets://image/banner_default.png";
								bannerUrls.add(defaultBanner);
								bannerUrls.add(defaultBanner);

								bannerLinks.add("");
								bannerLinks.add("");
							} else if (bannerArray.length() == 1) {
								// A single banner is doubled the same way: one URL u gives
								// bannerUrls [u, u], so the carousel still has several pages to
								// scroll through.
								JSONObject bannerObj = bannerArray.getJSONObject(0);
								String url = bannerObj.getString("bannerImgUrl");
								bannerUrls.add(url);
								bannerUrls.add(url);

								String link = bannerObj.getString("bannerActiveUrl");
								bannerLinks.add(link);
								bannerLinks.add(link);

							} else {
								// Two or more banners are copied in reply order, one URL and one
								// link each.
								for (int i = 0; i < bannerArray.length(); i++) {
									JSONObject bannerObj = bannerArray.getJSONObject(i);
									String url = bannerObj.getString("bannerImgUrl");
									bannerUrls.add(url);

									String link = bannerObj.getString("bannerActiveUrl");
									bannerLinks.add(link);
								}
							}
							// Called only after both lists are complete, because showBanners sizes
							// its view array from bannerUrls.
							showBanners();
						}

					} catch (Exception e) {
						// A missing key or a wrong JSON type lands here; showBanners is then
						// skipped, so the pager keeps its previous adapter.
						e.printStackTrace();
					}
				} else {
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
				}
			}
		});
		bannerRequest.send(getActivity());

	}

	private void showBanners() {
		// One ImageView is created per URL on each response, two per URL when there are only two,
		// so the page shown and both its neighbours always have views of their own. The adapter
		// cycles through these same instances.
		bannerImages = new ImageView[bannerUrls.size() == 2 ? 4 : bannerUrls.size()];

		for (int i = 0; i < bannerImages.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			bannerImages[i] = imageView;
			// Modulo maps the four views of the two-entry case back onto two URLs: views 0 and 2
			// show URL 0, and views 1 and 3 show URL 1.
			x.image().bind(imageView, bannerUrls.get(i % bannerUrls.size()), bannerOptions);

			// Copied into a final local so each listener keeps the link of its own view.
			final String link = bannerLinks.get(i % bannerUrls.size());
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppUtils.isEmpty(link)) {
						Intent intent = new Intent(getActivity(), WebViewHaveHeadActivity.class);
						intent.putExtra("linkUrl", link);
						startActivity(intent);

					}
				}
			});
		}
		// A new adapter is set on every reply so the pager reads the freshly built bannerImages
		// array.
		bannerPager.setAdapter(new BannerPagerAdapter());
		// After auto scroll starts, pages advance every four seconds.
		bannerPager.setInterval(4000);
		bannerPager.startAutoScroll();
	}

	private void loadJourneyTotal() {
		GetUserDeviceRequestMode requestModel = new GetUserDeviceRequestMode();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		GetJnyTotalInfoRequest jnyTotalInfoRequest = new GetJnyTotalInfoRequest(requestModel);
		jnyTotalInfoRequest.setShowLoading(true);
		jnyTotalInfoRequest.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void onComplete(ApiRequest request) {
				if (AppUtils.isRequestSuccess(request)) {
					try {
						boolean success = request.getResponseJson().getBoolean("success");
						if (!success) {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
						} else {
							// All four keys are read before any text is set, so a missing key
							// throws and leaves every text as it was.
							boolean isExample = request.getResponseJson().getBoolean("isExample");
							Double tripMils = request.getResponseJson().getDouble("distanceTravelled");
							String totalTime = request.getResponseJson().getString("duration");
							int totalPoint = request.getResponseJson().getInt("riskScore");
							entiretyPointText.setText(totalPoint + "");
							accumulatedTimeText.setText(totalTime);
							// The Double is printed with its default string form: 12.5 shows as
							// "12.5" and 12 shows as "12.0".
							accumulatedDistanceText.setText(tripMils + "");
							if (isExample) {
								exampleImage.setVisibility(View.VISIBLE);
							} else {
								// INVISIBLE hides the sample marker but keeps its space in the
								// layout.
								exampleImage.setVisibility(View.INVISIBLE);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
				}
			}
		});
		jnyTotalInfoRequest.send(getActivity());
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_car_thing:
			Intent violationIntent = new Intent(getActivity(), WebViewHaveHeadActivity.class);
			// Opens a fixed page in the web view screen under the same "linkUrl" extra that banner
			// taps use.
			violationIntent.putExtra("linkUrl", "http://api.vehicle-portal.example/project/modules/violateRregulate/form.html");
			startActivity(violationIntent);
			break;
		case R.id.car_maintain:
			// The map search screen is started without extras.
			Intent queryPOIIntent = new Intent(getActivity(), BaiduQueryPOIActivity.class);
			startActivity(queryPOIIntent);
			break;
		case R.id.rl_car_noopsyche:
			Intent designatedDriverIntent = new Intent(getActivity(), WebViewHaveHeadActivity.class);
			designatedDriverIntent.putExtra("linkUrl", "http://h5.edaijia.cn/app/index.html");
			startActivity(designatedDriverIntent);
			break;
		// Any other id does nothing.
		default:
			break;
		}
	}

	/**
	 * Serves the prebuilt bannerImages instead of inflating pages, so it depends on showBanners
	 * having filled that array first.
	 */
	class BannerPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// An effectively endless page count lets the pager keep scrolling forward;
			// instantiateItem folds each position back onto the few real views.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Left empty: a page's view stays in the container, and instantiateItem detaches it before
		 * the same instance is reused.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// With four views, position 6 gives 6 % 4 = 2; the negative branch would map -1 to 3.
			int newPos = position % bannerImages.length;
			if (newPos < 0) {
				newPos = newPos + bannerImages.length;
			}
			ImageView imageView = bannerImages[newPos];
			// One ImageView serves many positions, and a view may have only one parent; addView
			// throws for a view that still has one, so it is removed from its old parent first.
			ViewParent vp = imageView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(imageView);
			}
			container.addView(imageView);
			return imageView;
		}
	}

}
