/*
 * Shows one recorded journey: its summary comes from the launching intent's "journey" bundle, and
 * its route is drawn on a Baidu map. onCreate binds the views, fills in the summary, creates a
 * reverse geocoder and waits for the map to load. Then requestJourneyDetail asks JourneyManager
 * for the journey's events, keyed by start time in seconds, and drawJourneyPath turns them into
 * speed-colored segments, event markers and a camera fit. Tapping a marker opens an info window
 * titled with the event name and starts a reverse geocode whose result fills that window's address
 * through shared fields. The map view is told of pause, resume and destroy.
 */
package com.zendatix.baic.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.evvirix.journey.http.bean.JourneyDetailsModel;
import com.evvirix.journey.http.bean.JourneyEventModel;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.listener.journeyListener.JourneyDetailsListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for the back button and as the geocoder's listener, so reverse
 * geocode results arrive in onGetReverseGeoCodeResult.
 */
public class JourneyPathActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

	private MapView mapView;
	private BaiduMap baiduMap;
	private TextView startTimeView, riskScoreView, startAddressView, endAddressView, distanceView, durationView, avgSpeedView, maxSpeedView;
	private ImageView backBtn, exampleImage;
	private Bundle bundle;
	private LatLngBounds bounds;
	/**
	 * These are set by the latest marker click; the reverse geocode callback writes into address,
	 * so the address lands in the window shown last.
	 */
	private InfoWindow mInfoWindow;
	private TextView title;
	private TextView address;
	/**
	 * Every marker placed by drawJourneyPath is added here.
	 */
	private List<Marker> listMarker = new ArrayList<>();
	private GeoCoder mSearch = null;
	/**
	 * Reused for each reverse geocode; only its location changes per click.
	 */
	private ReverseGeoCodeOption geoCodeOption = new ReverseGeoCodeOption();
	private boolean isExample = false;
	/**
	 * Parses the bundle's start time; startTimeFormat below renders it for display.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat startTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before showJourneyInfo writes to them.
		setContentView(R.layout.activity_journey_path);
		initViews();
		showJourneyInfo();
	}

	private void initViews() {
		mapView = (MapView) findViewById(R.id.mapView);
		baiduMap = mapView.getMap();

		startTimeView = (TextView) findViewById(R.id.tv_startTime);
		riskScoreView = (TextView) findViewById(R.id.tv_riskScore);
		startAddressView = (TextView) findViewById(R.id.tv_startAddress);
		endAddressView = (TextView) findViewById(R.id.tv_endAddress);
		distanceView = (TextView) findViewById(R.id.tv_mil);
		durationView = (TextView) findViewById(R.id.tv_duration);
		avgSpeedView = (TextView) findViewById(R.id.tv_avgSpeed);
		maxSpeedView = (TextView) findViewById(R.id.tv_maxSpeed);

		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(this);
		exampleImage = (ImageView) findViewById(R.id.iv_example);
	}

	private void showJourneyInfo() {
		// With no bundle the summary stays empty, and no geocoder, map callback or request is set
		// up.
		bundle = getIntent().getBundleExtra("journey");
		if (bundle == null) {
			return;
		}
		// A start time in yyyy-MM-dd HH:mm:ss form is shown as month, day and hour:minute; text
		// that fails to parse is shown as it is.
		try {
			startTimeView.setText(startTimeFormat.format(dateTimeFormat.parse(bundle.getString("startTime")).getTime()));
		} catch (ParseException e) {
			startTimeView.setText(bundle.getString("startTime"));
		}
		riskScoreView.setText(bundle.getString("riskScore"));
		startAddressView.setText(bundle.getString("startAddress"));
		endAddressView.setText(bundle.getString("endAddress"));
		distanceView.setText(bundle.getString("distanceTravelled"));
		durationView.setText(bundle.getString("duration"));
		avgSpeedView.setText(bundle.getString("avgSpeed"));
		maxSpeedView.setText(bundle.getString("maxSpeed"));

		isExample = bundle.getBoolean("isExample");
		if (isExample) {
			exampleImage.setVisibility(View.VISIBLE);
		} else {
			exampleImage.setVisibility(View.GONE);
		}

		// The geocoder exists before any marker can be tapped, because markers are only added
		// after the map has loaded and the details have arrived.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// Sending the request only after the map loads means the path and the bounds animation are
		// applied to a ready map.
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				requestJourneyDetail();
			}
		});
	}

	/**
	 * 返回上一页
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			onBackPressed();
			return;
		}
	}

	/**
	 * 获取journey详情
	 */
	private void requestJourneyDetail() {
		// The request key is the start time in whole seconds: a parse giving 1700000123456 ms
		// sends "1700000123".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = null;
		try {
			date = dateFormat.parse(bundle.getString("startTime"));
			// The end time is parsed only as a check and its value is dropped; if it fails after
			// the start time parsed, date is already set and the request still goes out.
			dateFormat.parse(bundle.getString("endTime"));
		} catch (ParseException e) {

		}
		// Without a readable start time there is no journey to ask for, and no path is drawn.
		if (date == null) {
			return;
		}
		// The listener is registered before the request is sent, so the reply has a handler.
		JourneyManager.getInstance().setJourneyDetailsListener(new JourneyDetailsListener() {
			@Override
			public void onGetJourneyDetailSuccess(final JourneyDetailsModel details) {
				// Drawing touches the map and views, so it is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						// A null details object or event list ends in the catch, leaving the map
						// without a path; the loading indicator is already hidden.
						try {
							drawJourneyPath(details.journeyEvents);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onGetJourneyDetailFailed(String error_msg) {
				hideLoading();
				showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), error_msg);
			}
		});
		JourneyManager.getInstance().getJourneyDetail(date.getTime() / 1000 + "");
		showLoading();
	}

	/**
	 * Counts kept type 1 events; as a field it keeps its count between calls to drawJourneyPath.
	 */
	int eventCounter = 0;

	private void drawJourneyPath(List<JourneyEventModel> journeyEvents) {
		List<JourneyEventModel> journeyEventModelList = new ArrayList<JourneyEventModel>();
		List<Double> speeds = new ArrayList<Double>();
		List<JourneyEventModel> list = new ArrayList<>();

		// First pass: drop points with a zero coordinate and keep only every fifth type 1 event,
		// so twelve type 1 points from a zero count yield the fifth and tenth; all other types are
		// kept.
		for (JourneyEventModel eventModel : journeyEvents) {
			// 过滤非法的点
			if (eventModel.latitude != 0 && eventModel.longitude != 0) {
				if (eventModel.eventType == 1) {
					// 类型1的点每5个只保留一个
					eventCounter++;
					if (eventCounter == 5) {
						list.add(eventModel);
						eventCounter = 0;
					}
				} else {
					list.add(eventModel);
				}
			}
		}

		int index = 0;
		// These sentinels lie outside valid latitude and longitude, so the first point replaces
		// them. If no point survives filtering, the bounds below are built from the sentinels and
		// the map is not moved to them.
		double minLat = 999, minLng = 999, maxLat = -999, maxLng = -999;
		// Second pass over the kept points: each consecutive pair becomes one polyline segment, so
		// n points give n - 1 segments, while bounds and markers are built point by point.
		for (JourneyEventModel eventModel : list) {
			speeds.add(eventModel.eventSpeed);
			journeyEventModelList.add(eventModel);
			// The buffer holds the previous point; once the current one joins it, both ends of a
			// segment are known.
			if (journeyEventModelList.size() >= 2) {
				int color;
				// Red only when both ends are at most 5, yellow only when both are above 5 and at
				// most 20, green otherwise: speeds 4 and 18 give green, 6 and 18 give yellow.
				if (journeyEventModelList.get(0).eventSpeed <= 5 && journeyEventModelList.get(1).eventSpeed <= 5) {
					// 速度<=5km/h
					color = getResources().getColor(R.color.journey_red);
				} else if (journeyEventModelList.get(0).eventSpeed > 5 && journeyEventModelList.get(0).eventSpeed <= 20
						&& journeyEventModelList.get(1).eventSpeed > 5 && journeyEventModelList.get(1).eventSpeed <= 20) {
					// 速度5~20km/h
					color = getResources().getColor(R.color.journey_yellow);
				} else {
					color = getResources().getColor(R.color.journey_green);
					
				}
				List<LatLng> points = new ArrayList<LatLng>();
				points.add(new LatLng(journeyEventModelList.get(0).latitude, journeyEventModelList.get(0).longitude));
				points.add(new LatLng(journeyEventModelList.get(1).latitude, journeyEventModelList.get(1).longitude));
				OverlayOptions ooPolyline = new PolylineOptions().points(points).width(10).color(color);
				baiduMap.addOverlay(ooPolyline);
				// The current point stays as the start of the next segment.
				journeyEventModelList.clear();
				journeyEventModelList.add(eventModel);
			}
			minLat = Math.min(minLat, eventModel.latitude);
			minLng = Math.min(minLng, eventModel.longitude);
			maxLat = Math.max(maxLat, eventModel.latitude);
			maxLng = Math.max(maxLng, eventModel.longitude);

			Marker marker = null;
			// index counts points in the kept list, so start markers go only on its first point
			// and the end marker only on its last.
			switch (eventModel.eventType) {
			case 1:
				if (index == 0) {// 开始
					marker = createMarker(eventModel, R.drawable.icon_start, false);
					marker.setTitle("开始");
				}
				break;
			case 3:
				// 行程开始
				if (index == 0) {
					marker = createMarker(eventModel, R.drawable.icon_start, false);
					marker.setTitle("开始");
				}
				break;
			case 4:   
				// 行程结束  
				if (index == list.size() - 1) {
					marker = createMarker(eventModel, R.drawable.icon_end, false);//行程结束
					marker.setTitle("结束");
				}
				break;	
			case 13://代表超速
				// An event of this type on the first point is shown as the start instead of an
				// overspeed marker.
				if (index == 0) {
					marker = createMarker(eventModel,   R.drawable.icon_start, false);
					marker.setTitle("开始");
					break;
				}
				marker = createMarker(eventModel, R.drawable.enent_bearing_speedover, false);
				marker.setTitle("超速");
				break;   
			case 51:
			case 151:
				// 急加速
				marker = createMarker(eventModel, R.drawable.event_bearing_acceleration, false);
				marker.setTitle("急加速");
				break;
			case 52:
			case 152:
				// 急减速
				marker = createMarker(eventModel, R.drawable.event_bearing_deceleration, false);
				marker.setTitle("急减速");
				break;
			default:
				break;
			}
			if (marker != null) {
				listMarker.add(marker);
			}
			index++;
		}

		// Bounds are padded by 0.001 degrees on each side, so a single point at latitude 39.9
		// spans 39.899 to 39.901.
		LatLng southwest = new LatLng(minLat - 0.001, minLng - 0.001);
		LatLng northeast = new LatLng(maxLat + 0.001, maxLng + 0.001);
		bounds = new LatLngBounds.Builder().include(southwest).include(northeast).build();
		if (!list.isEmpty()) {
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Starts the address lookup; its result arrives later in onGetReverseGeoCodeResult
				// and fills the address view inflated below.
				mSearch.reverseGeoCode(geoCodeOption.location(marker.getPosition()));
				final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_path, null);
				title = (TextView) view.findViewById(R.id.tv_title);
				address = (TextView) view.findViewById(R.id.tv_address);
				title.setText(marker.getTitle());
				final Point p = baiduMap.getProjection().toScreenLocation(marker.getPosition());
				// Moves the anchor 47 pixels up on screen so the window sits above the marker,
				// then converts it back to map coordinates.
				p.y -= 47;
				LatLng ll = baiduMap.getProjection().fromScreenLocation(p);
				mInfoWindow = new InfoWindow(view, ll, 0);
				// Centers the map on the marker; returning true marks the click as handled.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
				baiduMap.setMapStatus(u);
				baiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});
		hideLoading();
	}

	/**
	 * 创建一个标注
	 */
	private Marker createMarker(JourneyEventModel eventModel, int resId, boolean isBearing) {
		LatLng point = new LatLng(eventModel.latitude, eventModel.longitude);
		// A point with a zero coordinate gets no marker, and null is returned.
		if (point.longitude == 0 || point.latitude == 0) {
			return null;
		}
		// Flat markers lie on the map plane; rotation from the event bearing is applied only when
		// isBearing is set, which drawJourneyPath never does.
		OverlayOptions options = new MarkerOptions().position(point).flat(true).icon(BitmapDescriptorFactory.fromResource(resId));
		Marker marker = (Marker) baiduMap.addOverlay(options);
		marker.setPosition(point);
		if (isBearing) {
			marker.setRotate((float) (-eventModel.bearing));
		} else {
			marker.setRotate(0f);
		}
		return marker;
	}

	@Override
	protected void onPause() {
		// The map view must receive the activity's lifecycle calls to pause, resume and release
		// its rendering.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// Opened without the journey bundle, the geocoder was never created.
		if (mSearch != null) {
			mSearch.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed or empty lookup leaves the address view as inflated.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		address.setText(result.getAddress());
	}

}
