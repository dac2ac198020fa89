/*
 * Shows one recorded GPS route on a Google map, with distance, speed, pace and calories in a panel
 * above it. The caller sets the static sParcelableGpsArray and the intent extras, then starts the
 * activity. onCreate takes the array and clears the static field. Each onResume runs a background
 * task that copies coordinates, speeds, distances and altitudes out of the array. The task's
 * onPostExecute fills the text fields and draws a polyline with start and end markers, then fits
 * the camera to the route. If the map arrives after the data, onMapReady draws the route instead.
 * When the version name marks a CN build, the map layout, the map fragment and the drawing are all
 * skipped.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.gps;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.parcelable.ParcelableGps;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 在Google Maps畫路徑 (List<LatLng>)
 **/
public class GoogleMapRoute extends BaseActivity implements OnMapReadyCallback {
    private static final String TAG = Tag.Companion.getHEADER() + GoogleMapRoute.class.getSimpleName();
    /**
     * Read as a double; the pace code multiplies it by 3600 to get seconds, so it is treated as
     * hours.
     */
    public static final String KEY_ROUTE_TOTAL_TIME = "key_route_totalTime";
    public static final String KEY_DISTANCE = "key_distance";
    public static final String KEY_CALORIES = "key_calories";
    /**
     * Static handoff slot for the route points. It must be set before the activity starts, and
     * onCreate clears it after copying the reference.
     */
    public static ParcelableGps[] sParcelableGpsArray = null;
    // Widgets
    LinearLayout layoutInformation;
    TextView textDistance, textSpeed, textPace, textCalories;
    GoogleMap map;
    // Members
    double mTotalTime = 0, mTotalDistance= 0, mAvgSpeed = 0;
    int mTotalCalories = 0;
    ParcelableGps[] mParcelableGpsArray = null;
    /**
     * Stays null until the background task succeeds; onMapReady uses null to tell that the route
     * has not been loaded yet.
     */
    List<LatLng> mPointSetList = null;
    double[] mDistanceArray = null;
    double[] mSpeedArray = null;
    double[] mAltitudeArray = null;
    /**
     * Kept so that onPause can cancel the load that onResume started.
     */
    private TaskWork mLoadDataTask = null;
    // is CN area
    private boolean mIsCNArea = false;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only after this assignment can onPostExecute draw; whichever of the map and the data
        // arrives second draws the route.
        map = googleMap;

        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        // for TalkBack
        map.setContentDescription(getResources().getString(R.string.activity_map_view_description));
        // The route may have been loaded before the map was ready.
        if (mPointSetList != null) addLineOnMap(mPointSetList, Color.parseColor("#50E3C2"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String[] appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.");
            if (appVersion.length > 1) {
                // The second dot-separated part of the version name decides the flag; for example
                // "2.1.5" splits into {"2","1","5"} and sets it to true. A name with no dot leaves
                // it false.
                mIsCNArea = appVersion[1].equals("1");
            }
        } catch (Exception e) {
            Log.d(TAG, "get package info fail");
        }

        // For a CN build no layout is set, and initialView skips the map fragment.
        if (!mIsCNArea) {
            setContentView(R.layout.google_map_route);
        }
        setTitle(getString(R.string.map));

        try {
            Bundle extras = getIntent().getExtras();
            mTotalTime = extras.getDouble(KEY_ROUTE_TOTAL_TIME);
            mTotalDistance = extras.getDouble(KEY_DISTANCE);
            mTotalCalories = extras.getInt(KEY_CALORIES);
            // The array reference is copied and the static field reset, so a later launch without
            // new data does not pick up this route again.
            if (sParcelableGpsArray != null) {
                mParcelableGpsArray = sParcelableGpsArray;
                sParcelableGpsArray = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "[] error =" + e.toString());
        }

        initialView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calculate route on background
        getPositionAndDrawMap();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if(mLoadDataTask != null){
                // Cancelling only takes effect before doInBackground starts its loop. In
                // onPostExecute it keeps the failure toast from showing.
                mLoadDataTask.setCancelled();
            }

        } catch (Exception ex) {
            Log.e(TAG, "[onPause] ex: " + ex.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initialView() {
        //儀表板
        layoutInformation = (LinearLayout)findViewById(R.id.layout_information);
        textDistance = (TextView)findViewById(R.id.TextView_distanceValue);
        textSpeed = (TextView)findViewById(R.id.TextView_speedValue);
        textPace = (TextView)findViewById(R.id.TextView_paceValue);
        textCalories = (TextView)findViewById(R.id.TextView_caloriesValue);

        if (!mIsCNArea) {
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // The map view is made non-clickable; marker taps are also consumed in addMarkerOnMap.
            mapFragment.getView().setClickable(false);
            mapFragment.getMapAsync(this);
        }
    }

    private void getPositionAndDrawMap() {
        //get gpsInfo && draw map
        mLoadDataTask = new NormalWork(this) {
            @Override
            public Object doInBackground() {
                try {
                    // A task cancelled before it starts returns false, and its onPostExecute then
                    // shows no toast.
                    if (isCancelled()) {
                        return false;
                    }
                    // A zero total time or a missing array also returns false, which shows the
                    // load-failure toast.
                    if (0 != mTotalTime && null != mParcelableGpsArray) {
                        // Get gps info from ParcelableGps array
                        List<LatLng> pointSetList = new ArrayList<LatLng>();
                        // The three arrays are sized to the point count; index i in each array and
                        // in the point list refers to the same GPS sample.
                        mDistanceArray = new double[mParcelableGpsArray.length];
                        mSpeedArray = new double[mParcelableGpsArray.length];
                        mAltitudeArray = new double[mParcelableGpsArray.length];
                        for (int i = 0; i < mParcelableGpsArray.length; i++) {
                            mParcelableGpsArray[i].getTime();
                            //double
                            double latitude = mParcelableGpsArray[i].getLatitude();
                            double longitude = mParcelableGpsArray[i].getLongitude();
                            double speed = mParcelableGpsArray[i].getSpeed();
                            double altitude = mParcelableGpsArray[i].getAltitude();
                            double distance = mParcelableGpsArray[i].getDistance();
                            // Store gps info as we need
                            pointSetList.add(new LatLng(latitude, longitude));
                            mDistanceArray[i] = distance;
                            mSpeedArray[i] = speed;
                            mAltitudeArray[i] = altitude;
                        }
                        // The field is assigned only after the loop has filled the list, so it
                        // never holds a partly built route.
                        mPointSetList = pointSetList;
                        //calculate avg speed
                        mAvgSpeed = CommonFunction.calculateAvg(mSpeedArray, 0);

                        return true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "[getGpsInfoTask] error =" + e.toString());
                }
                return false;
            }

            @Override
            public void onPostExecute(Object result){
                super.onPostExecute(result);

                // The result is the Boolean returned by doInBackground; any exception there ends
                // as false.
                if(result.equals(true)){
                    //update view
                    if (!mIsCNArea && 0 != mTotalTime && null != mParcelableGpsArray) {
                        // Set information
                        double speed = 0;
                        int pace = 0;
                        // Two decimal places at most, rounded half up; for example 3.456 becomes
                        // "3.46" and 5.0 becomes "5".
                        DecimalFormat mDecimalFormat = new DecimalFormat("##.##");
                        mDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                        textDistance.setText(mDecimalFormat.format(mTotalDistance));
                        // Average speed is distance over hours; for example 5 over 0.5 gives 10.
                        speed = (double)mTotalDistance / (double)mTotalTime;
                        textSpeed.setText(mDecimalFormat.format(speed));
                        double totalSecond = mTotalTime * 60 * 60;
                        if(totalSecond != 0 && mTotalDistance !=0){
                            // Pace is whole seconds per distance unit, truncated; 5 units in 0.5 h
                            // gives 1800 / 5 = 360.
                            pace = (int)(totalSecond / mTotalDistance);
                        }
                        // Set pace
                        int minute = pace / 60;
                        // A pace of 360 splits into 6 minutes and 0 seconds, which shows as
                        // "06:00".
                        int second = pace % 60;
                        // Locale.US keeps the digits ASCII whatever the device locale is.
                        String paceString = String.format(Locale.US, "%02d:%02d", minute, second);
                        // sometimes the GPS stop moving. therefore pace is very big.
                        // we don't show the data which more than 3600.(1KM, 1h)
                        textPace.setText((pace > 0 && pace <= 3600) ? paceString : "--:--");
                        //calories
                        textCalories.setText(Integer.toString(mTotalCalories));
                        // Screen readers read the panel as one sentence with calories, speed, pace
                        // and distance filled into the format string in that order.
                        layoutInformation.setContentDescription(String.format(
                                getString(R.string.activity_map_detail_description),
                                Integer.toString(mTotalCalories) + getResources().getString(R.string.record_unit_calorie),
                                mDecimalFormat.format(speed) + getString(R.string.record_unit_pace),
                                paceString + getString(R.string.pace_unit),
                                mDecimalFormat.format(mTotalDistance) + getString(R.string.record_unit_distance)));
                        /* Add line according to the GPS point set */
                        int configMapColor = Color.parseColor("#50E3C2");
                        // If the map is not ready yet, onMapReady draws the same list when it
                        // arrives.
                        if (map != null) addLineOnMap(mPointSetList, configMapColor);
                    }
                }else{
                    if (!isCancelled()) {
                        Toast.makeText(GoogleMapRoute.this, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        MultipleTaskManager.getInstance().execute(mLoadDataTask);
    }

    /**
     * Add route line on map
     */
    public void addLineOnMap(List<LatLng> pointSetList, int color) {
        // A null or empty list draws nothing. A single point still draws, with both markers on the
        // same spot.
        if (null == pointSetList || 1 > pointSetList.size()) return; // No line to draw
        // Polyline options
        PolylineOptions line = new PolylineOptions();
        line.width(10).color(color);
        // Init with first point
        double north = pointSetList.get(0).latitude;
        double south = pointSetList.get(0).latitude;
        double west = pointSetList.get(0).longitude;
        double east = pointSetList.get(0).longitude;
        // Draw lines from first to last
        if(!mIsCNArea){
            // If this is a CN version APP, hiding these map related codes.
            for (int i=0; i < pointSetList.size(); i++) {
                line.add(new LatLng(pointSetList.get(i).latitude, pointSetList.get(i).longitude));
                // Play with bounds
                if (west > pointSetList.get(i).longitude) west = pointSetList.get(i).longitude;
                if (east < pointSetList.get(i).longitude) east = pointSetList.get(i).longitude;
                if (south > pointSetList.get(i).latitude) south = pointSetList.get(i).latitude;
                if (north < pointSetList.get(i).latitude) north = pointSetList.get(i).latitude;
            }
            // Draw line with bounds to show the whole trace
            addMarkerOnMap(line, pointSetList, west, east, south, north);
        }
    }

    /**
     * Needs map to be non-null; addLineOnMap is only called after map is set or when it is
     * checked.
     */
    private void addMarkerOnMap(PolylineOptions line, List<LatLng> pointSetList, double west, double east,
                                double south, double north) {
        // Show route
        if (null != line) {
            map.addPolyline(line);
        }
        // Show start/end pushpins
        if (null != pointSetList) {
            // Set opposite corners of the bounds
            LatLng corner1 = new LatLng(south, east);
            LatLng corner2 = new LatLng(north, west);
            // Start point
            map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start))
                .position(pointSetList.get(0)));
            // End Point
            map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start_copy))
                .position(pointSetList.get(pointSetList.size() - 1)));
            // Consume marker clicks.
            map.setOnMarkerClickListener(marker -> true);
            // Show whole route on screen
            LatLngBounds.Builder mapBoundsBuilder = new LatLngBounds.Builder();
            mapBoundsBuilder.include(corner1).include(corner2);
            // The camera fits the bounds with 100 pixels of padding on each side.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBoundsBuilder.build(), 100));
            Log.d(TAG, "southWest = " + corner1 + " northEast = " + corner2);
        }
    }

    /**
     * Returns the great-circle distance in kilometres using the haversine formula, or 0 if
     * anything throws.
     */
    private double calculateDistance(LatLng mLatLng1, LatLng mLatLng2){
        double disstance = 0;
        try {
            double lat1 = mLatLng1.latitude;
            double lat2 = mLatLng2.latitude;
            double lon1 = mLatLng1.longitude;
            double lon2 = mLatLng2.longitude;
            double R = 6371; // km (change this constant to get miles)
            double dLat = Math.toRadians(lat2 - lat1);
            double dLon = Math.toRadians(lon2 - lon1);
            // a is the haversine of the central angle; for two points 0.01° of latitude apart, a
            // gives c ≈ 0.000175 rad and d ≈ 1.11 km.
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2)
                    * Math.sin(dLon / 2);
            // c is the central angle in radians between the two points.
            double c = 2 * Math.asin(Math.sqrt(a));
            double d = R * c;
            disstance = d / 1;
            DecimalFormat mDecimalFormat = new DecimalFormat("####");
            int km = Integer.valueOf(mDecimalFormat.format(d));
            int m = Integer.valueOf(mDecimalFormat.format(d % 1000));
            return disstance;
        } catch (Exception e) {
            Log.e(TAG, "[calculateDistance] error =" + e.toString());
        }
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home (up) button closes the activity.
        if (item.getItemId() == android.R.id.home) {

            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    // Helper
    private static class RouteHelper {
        private final String TAG = Tag.Companion.getHEADER() + RouteHelper.class.getSimpleName();
        /**
         * Always true, so every debug log block below runs.
         */
        private final boolean mNeedDebugLog = true;

        /**
         * Ranges are inclusive: latitude must be within [-90, 90] and longitude within [-180,
         * 180].
         */
        private boolean isLatLngAvailable(LatLng latLng) {
            if (null == latLng)         return false;
            if (-90.0 > latLng.latitude)   return false;
            if (90.0 < latLng.latitude)     return false;
            if (-180.0 > latLng.longitude)  return false;
            if (180.0 < latLng.longitude)   return false;
            return true;
        }

        /**
         * Swaps the elements at st and ed in place. st must be below ed, and both must be inside
         * the list.
         */
        private void changeLatLng(List<LatLng> ptArr, int st, int ed) {
            // Check parameters.
            if (null == ptArr || st >= ed || ptArr.size() <= st || ptArr.size() <= ed) {
                return;
            }
            // Debug, show points.
            if (mNeedDebugLog) {
                // The first 15 points are logged only when the swap falls within them and the list
                // has at least 15 points.
                if (ed < 15 && 15 <= ptArr.size()) {
                    for (int i = 0; i < 15; i++) {
                        LatLng pt = ptArr.get(i);
                        Log.d(TAG, String.format("[changeLatLng] Before: %d: (%f, %f).", i, pt.latitude, pt.longitude));
                    }
                }
            }
            // Swap point.
            LatLng tmp = ptArr.get(st);
            LatLng latLngEd = ptArr.get(ed);
            // Removing the higher index ed first keeps st pointing at the same element. For
            // example [A,B,C,D] with st=1 and ed=3 becomes [A,C], then [A,D,C], then [A,D,C,B].
            ptArr.remove(ed);
            ptArr.remove(st);
            ptArr.add(st, latLngEd);
            ptArr.add(ed, tmp);
            // Debug, show points.
            if (mNeedDebugLog) {
                if (ed < 15 && 15 <= ptArr.size()) {
                    for (int i = 0; i < 15; i++) {
                        LatLng pt = ptArr.get(i);
                        Log.d(TAG, String.format("[changeLatLng] After: %d : (%f, %f).", i, pt.latitude, pt.longitude));
                    }
                }
            }
        }

        /**
         * Try to remove abnormal data.
         *
         * @return List<LatLng>
         */
        public final List<LatLng> smoothRoute(List<LatLng> oriPoints) {
            // Works on a copy and reorders points so that short back-and-forth jumps are undone.
            // Each step is a (longitude, latitude) difference vector. A negative dot product
            // between consecutive steps means a turn of more than 90°.
            if (null == oriPoints) {
                return oriPoints;
            }
            // Try to remove abnormal data.
            try {
                List<LatLng> result = new ArrayList<LatLng>();
                // addAll returns false for an empty input, so an empty list comes back unchanged.
                if (true != (result.addAll(oriPoints))) {
                    Log.w(TAG, "[smoothRoute] addAll() failed.");
                    return oriPoints;
                }
                // Declare other temp variables.
                LatLng latLng1 = null, latLng2 = null;
                MyVector vec1 = new MyVector();
                MyVector vec2 = new MyVector();
                if (result.size() > 0) {
                    latLng1 = result.get(0);
                }
                // Sentinel for "no reversal recorded". With it, i - targetIdx is always above 4,
                // so the first reversal is recorded and never swapped against index -999.
                final int INVALD_IDX = -999;
                int targetIdx = INVALD_IDX; // index of abnormal data.
                for (int i = 1; i < result.size(); i++) {
                    // Update latlng.
                    latLng1 = result.get(i - 1);
                    latLng2 = result.get(i);
                    // Check latlng.
                    if (true != isLatLngAvailable(latLng1) || true != isLatLngAvailable(latLng2)) {
                        continue;
                    }
                    // Initialize a vec.
                    vec1.set(latLng1, latLng2);
                    // The inner loop shares i with the outer loop, walking forward one step at a
                    // time while comparing each step with the one before.
                    for (i++; i < result.size(); i++) {
                        // Update latlng.
                        vec2.set(vec1);
                        latLng1 = latLng2;
                        latLng2 = result.get(i);
                        // Check latlng.
                        if (true != isLatLngAvailable(latLng2)) {
                            // An invalid point ends the inner run; the outer i++ then moves past
                            // it.
                            break;
                        }
                        // Initialize a vec.
                        vec1.set(latLng1, latLng2);
                        // Check abnormal data.
                        if ((vec1.X * vec2.X + vec1.Y * vec2.Y) < 0) {
                            // A reversal more than three points after the recorded one becomes the
                            // new target vertex. A closer one swaps the two vertices; for example
                            // reversals at vertices 5 and 7 swap points 5 and 7.
                            if (4 < (i - targetIdx)) {
                                // Update target idx.
                                if (i < result.size()) {
                                    Log.d(TAG, String.format("[smoothRoute] TargetIndex: %d -> %d.", targetIdx, (i - 1)));
                                }
                                targetIdx = (i - 1);
                            } else {
                                if (i < result.size()) {
                                    Log.d(TAG, String.format("[smoothRoute] Change(%d, %d).", targetIdx, (i - 1)));
                                }
                                // Swap latLng1 & latLng2.
                                int endIdx = i - 1;
                                changeLatLng(result, targetIdx, endIdx);
                                // Check angle.
                                if (3 == (endIdx - targetIdx)) {
                                    // Point.
                                    int i0 = targetIdx;
                                    int i1 = i0 + 1;
                                    int i2 = i0 + 2;
                                    int i3 = i0 + 3;
                                    // Vec.
                                    vec2.set(result.get(i0), result.get(i1));
                                    vec1.set(result.get(i1), result.get(i2));
                                    // Check angle.
                                    if ((vec1.X * vec2.X + vec1.Y * vec2.Y) < 0) {
                                        vec2.set(vec1);
                                        vec1.set(result.get(i2), result.get(i3));
                                        if ((vec1.X * vec2.X + vec1.Y * vec2.Y) < 0) {
                                            // Swap latLng1 & latLng2.
                                            changeLatLng(result, i1, i2);
                                        }
                                    }
                                }
                                // Revert i.
                                latLng1 = result.get(--i);
                                // Revert target idx.
                                targetIdx = INVALD_IDX;
                                break;
                            }
                        }
                        // Update latlng.
                        latLng1 = latLng2;
                    }
                }
                // Debug, show points.
                if (mNeedDebugLog) {
                    Log.d(TAG, "[smoothRoute] ===== OriginPoints =====");
                    // do/while(false) only scopes the block. Each point is logged with its
                    // difference from the previous one, and the first difference is taken from
                    // (0,0).
                    do {
                        latLng1 = new LatLng(0, 0);
                        int size = result.size();
                        // Swaps keep the copy the same size as the input, so both bounds allow the
                        // same indexes.
                        for (int i = 0; i < size && oriPoints.size() > i; i++) {
                            latLng2 = oriPoints.get(i);
                            Log.d(TAG, String.format("[smoothRoute] %d : P(%f, %f), V(%f, %f).", i,
                                latLng2.latitude, latLng2.longitude,
                                latLng2.latitude - latLng1.latitude,
                                latLng2.longitude - latLng1.longitude));
                            latLng1 = latLng2;
                        }
                    } while (false);
                    Log.d(TAG, "[smoothRoute] ===== NewPoints =====");
                    do {
                        latLng1 = new LatLng(0, 0);
                        for (int i = 0; i < result.size() && result.size() > i; i++) {
                            latLng2 = result.get(i);
                            Log.d(TAG, String.format("[smoothRoute] %d : P(%f, %f), V(%f, %f).", i,
                                latLng2.latitude, latLng2.longitude,
                                latLng2.latitude - latLng1.latitude,
                                latLng2.longitude - latLng1.longitude));
                            latLng1 = latLng2;
                        }
                    } while (false);
                    Log.d(TAG, "[smoothRoute] ===== Test End =====");
                }
                // Return result.
                return result;
            } catch (Exception ex) {
                Log.e(TAG, "[smoothRoute] ex: " + ex.toString());
            }
            return oriPoints;
        }

        /**
         * X is the longitude difference and Y is the latitude difference, both in degrees, so
         * X1*X2 + Y1*Y2 is the dot product used for the reversal test.
         */
        private static class MyVector {
            public double X = 0;
            public double Y = 0;

            public void reset() {
                X = Y = 0;
            }

            public void set(MyVector vec) {
                X = vec.X;
                Y = vec.Y;
            }

            public void set(LatLng latLngOri, LatLng latLngDst) {
                X = latLngDst.longitude - latLngOri.longitude; // x
                Y = latLngDst.latitude - latLngOri.latitude; // y
            }
        }
    }
}
