/*
 * Shows a live sport panel built from GPS messages on the default EventBus: speed text and a speed
 * gauge, a satellite-signal icon, altitude, climb and sensor rows, and, in map mode, a track
 * polyline with a position marker and a following camera. initView inflates the layout, finds the
 * views, sets up the map adapter, applies the starting view mode and registers for events last.
 * Each GPS data message updates gpsData, altitudeGain and trackPoints and then calls updateDisplay
 * to redraw. setViewMode switches between the map layout and the plain layout. The host activity's
 * resume, pause and destroy callbacks are passed on to the map adapter, and destroy also
 * unregisters from the bus.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sdk.common.app.core.libs.maps.MapAdapter;
import sdk.common.app.core.libs.maps.geo.GeoPoint;
import sdk.common.app.core.libs.maps.geo.MapCameraUpdate;
import app.gps.model.GpsData;
import sdk.common.app.core.libs.maps.options.MapMarkerOptions;
import sdk.common.app.core.libs.maps.options.MapPolylineOptions;
import sdk.common.app.core.libs.maps.overlay.MapMarker;
import sdk.common.app.core.libs.maps.overlay.MapOverlay;
import sdk.common.app.core.utils.SpeedUtils;
import sdk.kit.common.base.util.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.OfflineBaiduMapActivity;
import com.dalterex.app.ui.activity.OfflineGoogleMapActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.sport.PanelSpeedVer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class VerticalPanelView extends AbsPanelView {
    public View speedCycleLayout;

	public ImageView gpsStatusIcon, modeButton;
	public TextView speedTitleText;
	public TextView speedCycleText;
	public LinearLayout altitudeCurrentLayout;
	public LinearLayout altitudeUpLayout;

	public LinearLayout sensorSpeedLayout;
	public TextView sensorSpeedText;

	public TextView altitudeCurrentText;

	public TextView altitudeUpText;
    /**
     * Each constructor calls initView after super, so layout inflation and bus registration happen
     * once for each instance, whichever constructor builds it.
     */
    public VerticalPanelView(Context context) {
        super(context);
        initView(context);
    }
    public VerticalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public VerticalPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void onActivityResume(BaseActivity activity) {
        super.onActivityResume(activity);
        mapAdapter.onResume();

		// Both speed labels are reset to zero converted to the configured unit and truncated to
		// int, so the panel shows a zero reading until the next fix arrives.
		speedTitleText.setText(
				(int)SpeedUtils.convert(0.0F, DalterexSDK.configMgr.config.speedUnit)
						+" "+DalterexSDK.configMgr.config.speedUnit);
		speedCycleText.setText(
				(int)SpeedUtils.convert(0.0F, DalterexSDK.configMgr.config.speedUnit)
				+" "+DalterexSDK.configMgr.config.speedUnit);
    }

    @Override
    public void onActivityPause(BaseActivity activity) {
        super.onActivityPause(activity);
        mapAdapter.onPause();
    }

    @Override
    public void onActivityDestroy(BaseActivity activity) {
        super.onActivityDestroy(activity);
        mapAdapter.onDestroy();
        // This pairs with the register call at the end of initView; without it the bus keeps a
        // reference to this view after its activity is gone.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The map is resumed in portrait and paused otherwise, whatever isMapMode holds.
        if(hostActivity.isPortrait()){
            mapAdapter.onResume();
        }else{
            mapAdapter.onPause();
        }
    }

    /**
     * Delivered on the main thread because it touches views. A data message stores the fix,
     * extends the track and redraws; a signal message only makes the panel visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CameraEBusMsg msg){
    	// device GPS data changed
    	if(msg.msgId == 265729){
    		GpsData data = (GpsData)msg.param;
			
    		// Only rises between two consecutive valid fixes are added and drops are ignored.
    		// Altitudes 100, 120, 110, 130 give a gain of 20 + 20 = 40. The first fix adds
    		// nothing, nor does a rise from an unknown altitude (-1).
    		if (gpsData != null && data.isValid() && 
    				gpsData.isValid() && gpsData.altitude != -1) {
    			if (gpsData.altitude < data.altitude) {
    				altitudeGain += data.altitude - gpsData.altitude;
    			}
    		}
        	// The panel is made visible on the first GPS message of either kind; firstShow keeps
        	// the call and the log from repeating.
        	if(firstShow){
                firstShow = false;
                Logger.debug("VerticalPanelView", "[[eventBus]], new msg received:DEVICE_GPS_CHANGED,set visible.");
                this.setVisibility(View.VISIBLE);
            }
    		// The previous fix is replaced only after the gain check above, which compares the old
    		// fix with the new one.
    		gpsData = data;
    		// The first position is added twice, so after one fix trackPoints is [p1, p1] and
    		// after the second [p1, p1, p2]; a polyline built from it always has at least two
    		// points.
    		if(trackPoints.size()==0){
    			trackPoints.add(gpsData.position);
    		}
    		trackPoints.add(gpsData.position);
    		updateDisplay();
    	}else if(msg.msgId == 265731){ // GPS signal changed
            if(firstShow){
                firstShow = false;
                Logger.debug("VerticalPanelView", "[[eventBus]], new msg received:GPS_SIGNAL_CHANGE,set visible.");
                this.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Records whether the cycle speed layout is wanted. The layout itself changes only in map
     * mode, and when it is shown the speed bar is hidden, because updateViewMode shows one or the
     * other. GONE and INVISIBLE both count as not visible and leave ll_speed_bar as it is.
     */
    public void setCycleSpeedVisiable(int visible){
        cycleSpeedVisible = (visible==View.VISIBLE);

    	if(isMapMode){
            speedCycleLayout.setVisibility(visible);
        }
    	if(cycleSpeedVisible){
            findViewById(R.id.ll_speed_bar).setVisibility(GONE);
        }
    }


    /**
     * Needs gpsData to be non-null; onReceiveMsg calls it only after storing a fix.
     */
    public final void updateDisplay(){
    	// -999 marks a value the device did not report
    	gpsStatusIcon.setVisibility(gpsData.satellites == -999?View.INVISIBLE:View.VISIBLE);
    	// The satellite count picks one of four icons: below 1, 1 to 3, 4 to 8, and 9 or more. For
    	// example, 6 satellites gives gps_icon_signal_2. A count of -999 hides the icon but still
    	// selects the first drawable.
    	if(gpsData.satellites < 1){
    		gpsStatusIcon.setBackgroundResource(R.drawable.gps_icon_signal_0);
    	}else if(gpsData.satellites < 4){
    		gpsStatusIcon.setBackgroundResource(R.drawable.gps_icon_signal_1);
    	}else if(gpsData.satellites < 9){
    		gpsStatusIcon.setBackgroundResource(R.drawable.gps_icon_signal_2);
    	}else {
    		gpsStatusIcon.setBackgroundResource(R.drawable.gps_icon_signal_3);
    	}
    	if(!hideAltitudeRows){
    		if(gpsData.altitude!=-999.0F){
				altitudeCurrentLayout.setVisibility(VISIBLE);
				altitudeUpLayout.setVisibility(VISIBLE);
			}
    		// An altitude of -1 shows a dash in both rows. Any other value is truncated to int, so
    		// 123.7 shows 123 and a gain of 40.5 shows 40.
    		if (gpsData.altitude == -1.0F) {
    			altitudeCurrentText.setText("-");
    			altitudeUpText.setText("-");
    		}else if (gpsData.altitude != -1.0F){ 
    			altitudeCurrentText.setText(String.valueOf((int)gpsData.altitude));
    			altitudeUpText.setText(String.valueOf((int)altitudeGain));
    		}

			// A sensor value of -999 means it was not reported. Otherwise the row is shown with
			// getSensorSpeed formatted to one decimal in the default locale, so 1.234 becomes 1.2.
			if(gpsData.sensorValue != -999.0F){
				sensorSpeedLayout.setVisibility(VISIBLE);
				sensorSpeedText.setText(String.format("%.1f", gpsData.getSensorSpeed()));
			}
		}

    	// A negative speed leaves the labels and gauge at their last reading. Otherwise both
    	// labels get the converted, truncated speed, and the gauge gets the raw speed and
    	// direction.
    	if(gpsData.speed>=0){
			speedTitleText.setText((int)SpeedUtils.convert(gpsData.speed, DalterexSDK.configMgr.config.speedUnit)
					+" "+DalterexSDK.configMgr.config.speedUnit);
			speedCycleText.setText((int)SpeedUtils.convert(gpsData.speed, DalterexSDK.configMgr.config.speedUnit)
					+" "+DalterexSDK.configMgr.config.speedUnit);
			speedPanel.setSpeed(gpsData.speed, gpsData.direction);
    	}

    	// Drawing waits until the map has loaded. Fixes that arrive earlier are kept only in
    	// trackPoints, so the first polyline built afterwards includes them all. After that, each
    	// fix appends one point to the existing overlay.
    	if(mapAdapter.isMapLoaded()){
			if(pathOverlay == null){
				MapPolylineOptions polylineOptions = new MapPolylineOptions();
				polylineOptions.points(trackPoints);
				polylineOptions.width(8);
				pathOverlay = mapAdapter.addPolyline(polylineOptions);
			}else{
				pathOverlay.addPoint(gpsData.position);
			}
			// The first marker also moves the camera to zoom 15, turned to the heading. Later
			// fixes keep the current zoom and only recenter and rotate; both calls pass 100 to
			// animateCamera.
			if(positionMarker == null){
				MapMarkerOptions markerOptions = new MapMarkerOptions();
				markerOptions.icon(R.drawable.gps_icon_coordinate);
				markerOptions.rotation(0f);
				markerOptions.position(gpsData.position);
				positionMarker = mapAdapter.addMarker(markerOptions);
				MapCameraUpdate mapCameraUpdate = MapCameraUpdate.create();
				mapCameraUpdate.zoom(15.0F);
				mapCameraUpdate.target(gpsData.position);
				mapCameraUpdate.bearing(gpsData.direction);
				mapAdapter.animateCamera(mapCameraUpdate, 100);
			}else{
				positionMarker.setPosition(gpsData.position, 0f);
				MapCameraUpdate mapCameraUpdate = MapCameraUpdate.create();
				mapCameraUpdate.target(gpsData.position);
				mapCameraUpdate.zoom(mapAdapter.getCameraPosition().zoom);
				mapCameraUpdate.bearing(gpsData.direction);
				mapAdapter.animateCamera(mapCameraUpdate, 100);
			}
		}

    	// Hidden rows are set to GONE at the end, so no branch above can leave them showing.
    	if (hideAltitudeRows){
			altitudeCurrentLayout.setVisibility(GONE);
			altitudeUpLayout.setVisibility(GONE);
			sensorSpeedLayout.setVisibility(GONE);
		}
    }

    public void setViewMode(boolean isMapMode) {
    	this.isMapMode = isMapMode;
    	updateViewMode();
    }
    
    /**
     * Map mode resumes the adapter and shows either the cycle speed layout or the speed bar,
     * depending on cycleSpeedVisible, along with the map OSD. Plain mode pauses the adapter and
     * hides every map view. initView calls this while isMapMode is still false, so the panel
     * starts in plain mode.
     */
    public final void updateViewMode(){
    	if (isMapMode) {
    		mapAdapter.onResume();
    		modeButton.setBackgroundResource(R.drawable.nav_icon_close_b);
    		mapView.setVisibility(View.VISIBLE);
            if(cycleSpeedVisible){
                findViewById(R.id.speed_cycle_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.ll_speed_bar).setVisibility(View.VISIBLE);
            }
    		findViewById(R.id.ll_panel_osd_map).setVisibility(View.VISIBLE);
    		findViewById(R.id.ll_panel_osd_nor).setVisibility(View.GONE);
    	}else {
    		mapAdapter.onPause();
    		modeButton.setBackgroundResource(R.drawable.gps_btn_toggle_mode);
    		mapView.setVisibility(View.GONE);
    		findViewById(R.id.ll_speed_bar).setVisibility(View.GONE);
    		findViewById(R.id.ll_panel_osd_map).setVisibility(View.GONE);
    		findViewById(R.id.speed_cycle_layout).setVisibility(View.GONE);
    		findViewById(R.id.ll_panel_osd_nor).setVisibility(View.VISIBLE);
		}
    }

    public PanelSpeedVer speedPanel;

    public VMapView mapView;
    public MapAdapter mapAdapter;
    /**
     * positionMarker and pathOverlay stay null until updateDisplay first runs with the map loaded,
     * and updateDisplay creates each of them once.
     */
    public MapMarker positionMarker;
    public MapOverlay pathOverlay;
    public GpsData gpsData;
    public boolean firstShow = true;
    public boolean isMapMode = false;
    public boolean cycleSpeedVisible = false;
    /**
     * Grows by one point for each data message; this class never clears it.
     */
    public List<GeoPoint> trackPoints = new ArrayList<GeoPoint>();
    /**
     * Metres climbed, summed in onReceiveMsg and shown truncated by updateDisplay.
     */
    public float altitudeGain; 
    private void initView(Context context){
    	// Certain app modes hide the altitude, climb and sensor rows; updateDisplay reads this
    	// flag on every fix.
    	hideAltitudeRows = (DalterexSDK.appMode == AppMode.peztio || 
    			DalterexSDK.appMode == AppMode.navycrest || 
    			DalterexSDK.appMode == AppMode.wolfbox ||
    			DalterexSDK.appMode == AppMode.redtiger ||
    			DalterexSDK.appMode == AppMode.aspiring);
    	
        inflate(context, R.layout.sport_vertical_panel_layout, this);
        gpsStatusIcon = findViewById(R.id.iv_gps_status);
        modeButton = findViewById(R.id.iv_btn_mode);
        speedTitleText = findViewById(R.id.tv_title_speed);
        speedCycleText = findViewById(R.id.tv_speed_cycle);
        speedCycleLayout = findViewById(R.id.speed_cycle_layout);
        mapView = findViewById(R.id.mapview);
        mapAdapter = mapView.getAdapter();
        
        modeButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_offline).setOnClickListener(clickListener);
        findViewById(R.id.iv_location).setOnClickListener(clickListener);
        
        speedPanel = findViewById(R.id.panel_speed1);
        altitudeCurrentText = findViewById(R.id.tv_osd_altitude_current);
        altitudeCurrentLayout = findViewById(R.id.ll_osd_altitude_current);
        altitudeUpText = findViewById(R.id.tv_osd_altitude_up);
        altitudeUpLayout = findViewById(R.id.ll_osd_altitude_up);

        sensorSpeedText = findViewById(R.id.tv_osd_sensor_speed);
        sensorSpeedLayout = findViewById(R.id.ll_osd_sensor_speed);

        // These rows start GONE, and updateDisplay shows them once the device reports values.
        altitudeCurrentLayout.setVisibility(GONE);
        altitudeUpLayout.setVisibility(GONE);
        sensorSpeedLayout.setVisibility(GONE);

        gpsStatusIcon.setVisibility(INVISIBLE);
        // GONE sets cycleSpeedVisible to false; isMapMode is still false here, so only that flag
        // changes.
        setCycleSpeedVisiable(GONE);
        
        TextView altitudeCurrentUnitTextV = findViewById(R.id.tv_unit_altitude_current);
        TextView altitudeUpUnitTextV = findViewById(R.id.tv_unit_altitude_up);
        TextView tvSensorSpeedUnitTextV = findViewById(R.id.tv_unit_sensor_speed);
        altitudeCurrentUnitTextV.setText(getResources().getString(R.string.sport_altitude_current)+"(m)");
        altitudeUpUnitTextV.setText(getResources().getString(R.string.sport_altitude_up)+"(m)");
        tvSensorSpeedUnitTextV.setText(getResources().getString(R.string.sport_sensor_speed)+"(G)");
        // An empty click listener makes the panel clickable, so taps are consumed here rather than
        // reaching views beneath it.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Built-in map controls, rotation gestures and the my-location layer are switched off;
        // only updateDisplay and the location button move the camera.
        mapAdapter.setZoomControlsEnabled(false);
        mapAdapter.setCompassEnabled(false);
        mapAdapter.setScaleControlsEnabled(false);
        mapAdapter.setRotateGesturesEnabled(false);
        mapAdapter.setMyLocationEnabled(false);
        updateViewMode();
        // Registration comes last, so no message reaches a view that is only partly set up.
        EventBus.getDefault().register(this);
    }
    /**
     * The offline button opens the offline map activity that matches the default map type. The
     * location button recenters on the last fix, keeps the current zoom and does nothing before
     * any fix. The mode button toggles map mode.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_offline:
            	if (VMapView.getDefaultMapType() == MapType.GOOGLE) {
            		getContext().startActivity(new Intent(getContext(),OfflineGoogleMapActivity.class));
            	}else {
            		getContext().startActivity(new Intent(getContext(),OfflineBaiduMapActivity.class));
            	}
            	break;
            case R.id.iv_location:
            	if (gpsData!=null) {
            		MapCameraUpdate mapCameraUpdate = MapCameraUpdate.create();
            		mapCameraUpdate.target(gpsData.position);
            		mapCameraUpdate.zoom(mapAdapter.getCameraPosition().zoom);
            		mapCameraUpdate.bearing(gpsData.direction);
            		mapAdapter.animateCamera(mapCameraUpdate, 100);
				}
            	break;
            case R.id.iv_btn_mode:
            	setViewMode(!isMapMode);
            	break;
            default:
                break;
            }
        }
    };



    /**是否需要隐藏运动相关项（高度，颠簸值）**/
    public boolean hideAltitudeRows = false;
}
