/*
 * Records a track from location fixes as an Android service. On creation it asks for fixes every 3
 * seconds on the main looper: from GPS (with a second listener on the network provider) or, when
 * GPS is off, from the network. Each fix sent to the service itself becomes currentLocation and is
 * appended by addLocation to three parallel lists of points, HH:mm:ss times and leg distances,
 * while a running total grows. The first such fix starts a one-second watchdog thread, and
 * refreshStopTimer, called under one lock by that thread and by the fix path, re-registers the
 * providers once after about 60 silent seconds. A separate thread runs the teardown after 24
 * hours.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.gps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GoogleLocationTrackerService extends Service implements LocationListener{
    // Debug
    private static String TAG = Tag.Companion.getHEADER()+GoogleLocationTrackerService.class.getSimpleName();

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // 0 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 3;

    // Google Location Tracker Service
    private LocationManager locationManager;

    /**
     * Taken from the same LOCATION_SERVICE as locationManager and used only for
     * netLocationListener, which stays null unless both GPS and network were enabled when tracking
     * started.
     */
    private LocationManager netLocationManager = null;
    private NetLocationListener netLocationListener = null;

    /**
     * Latest fix from either listener, read by getTime, getCurrentLocation and addLocation; null
     * until the first fix arrives.
     */
    private Location currentLocation;

    /**
     * Set in the constructor, so it holds the most recently built service and is null before one
     * exists.
     */
    private static GoogleLocationTrackerService mCurrentInstance = null;
    public static GoogleLocationTrackerService getCurrentInstance(){
        return mCurrentInstance;
    }

    /**
     * Seconds counted by the watchdog since the last fix reached the service's own
     * onLocationChanged; at 60 the restart logic runs.
     */
    private int stopTimer = 0;
    private final String strStopType = "StopTimer";
    private final String strAddType = "AddLocation";
    /**
     * Epoch milliseconds of the first fix after creation or after stopGoogleLocationTracker
     * re-armed firstIn.
     */
    private long startTime = 0;//ms
    /**
     * Each added leg comes from CalculationByDistance, which returns kilometres.
     */
    private double distance = 0;//m
    private double pace = 0;
    private boolean firstIn = true;
    /**
     * Kept in step with timeSet and distanceSet: index i of each describes the same fix, and
     * distanceSet[i] is the leg from point i-1 to point i, or 0.0 for the first point.
     */
    private ArrayList<LatLng> pointsSet = new ArrayList<LatLng>();
    private ArrayList<String> timeSet = new ArrayList<String>();
    private ArrayList<Double> distanceSet = new ArrayList<Double>();

    private Thread stopServiceTimerThread;
    /**
     * isTimeOut ends the watchdog loop, isRunTimerThread keeps it looping, hasBeenReStart allows
     * one re-registration until a fix resets it, and isFirstReceiveGpsData makes the next fix
     * start a fresh watchdog.
     */
    private boolean isTimeOut = false;
    boolean isRunTimerThread = true;
    private boolean hasBeenReStart = false;//flag for re_start
    private boolean isFirstReceiveGpsData = true;
    private int re_startServiceLimitCount = 1;

    public GoogleLocationTrackerService()
    {

        mCurrentInstance = this;
    }

    /**
     * Sleeps 86,400,000 ms (24 hours), then calls onDestroy directly to remove the listeners and
     * halt the watchdog. An interrupt during the sleep, as onDestroy sends, ends the thread
     * without that call.
     */
    Thread autoTurnOffTimer = new Thread(new Runnable() {

        @Override
        public void run() {
             try {
                 Thread.sleep(86400000);
                 onDestroy();
                 Log.d("[Alden]","GPS time up, AUTO stop.");
            } catch (InterruptedException e) {
                 e.printStackTrace();
             }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "onCreate");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        netLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Must follow both assignments above, since startGoogleLocationTracker dereferences both
        // managers.
        startGoogleLocationTracker();
        autoTurnOffTimer.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "onStartCommand");
        // 1 is Service.START_STICKY, so the system may recreate the service after killing it;
        // registration happens in onCreate, not here.
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // isRunTimerThread is cleared before the interrupt because the watchdog catches
        // InterruptedException inside its loop and would otherwise keep polling.
        autoTurnOffTimer.interrupt();
        isRunTimerThread = false;
        if (stopServiceTimerThread != null) {
            stopServiceTimerThread.interrupt();
        }
        stopGoogleLocationTracker();
    }

     public void clearPointsSet(){
         pointsSet.clear();
         timeSet.clear();
         distanceSet.clear();
     }

     /**
      * Fix time in UTC milliseconds, or 0 when no fix has arrived yet.
      */
     public long getTime(){
         long time = 0;

         if(currentLocation != null) {
             time = currentLocation.getTime();
         }

          return time;
     }

    /**
     * Tries GPS first, with this service as listener plus a network listener that only updates
     * currentLocation. Failing that it registers the network provider to this service. With
     * neither it returns false and leaves the lists alone. On success the point, time and distance
     * lists are emptied, which includes the watchdog's restart, but the distance total is kept.
     */
    private boolean startGoogleLocationTracker()
    {
        Log.d(TAG, "startGoogleLocationTracker - Start GPS Tracker ");

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
            if (netLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                netLocationListener = new NetLocationListener();
                netLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, netLocationListener, Looper.getMainLooper());
            }
        }
        else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
        }
        else
        {
            return false;
        }
        clearPointsSet();
        return true;
    }

    private void stopGoogleLocationTracker()
    {
        if(locationManager != null){
            Log.d(TAG, "[stopGoogleLocationTracker] Stop GPS Tracker !" );
            locationManager.removeUpdates(GoogleLocationTrackerService.this);

            if (netLocationListener != null)
            {
                netLocationManager.removeUpdates(netLocationListener);
            }
            // Lets the next fix after tracking resumes record a new startTime.
            firstIn = true;
        }

    }

    /**
     * Builds a new LatLng from the latest fix, or returns null before any fix.
     */
    public LatLng getCurrentLocation()
    {
        if (currentLocation != null)
        {
            return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
        return null;
    }

    /**
     * Subtracts colon-separated groups from right to left, borrowing 60 for minutes and seconds
     * and 24 for hours; last carries the borrow. Example: 10:45:30 to 12:10:15 gives 15-30+60=45
     * with borrow, 10-45-1+60=24 with borrow, 12-10-1=1, so 01:24:45. An end before the start
     * wraps past midnight: 23:00:00 to 01:00:00 gives 02:00:00. Null or non-numeric input, or an
     * end with fewer groups than the start, throws and yields null after logging.
     */
    public static String CalculateDuration(String start, String end) {
        try {
            String returnString = "";
            String[] startString = start.split(":");
            String[] endString = end.split(":");
            int last = 0;
            for (int i = startString.length - 1; i >= 0; i--) {
                if (last == 0) {
                    if (Integer.valueOf(endString[i]) - Integer.valueOf(startString[i]) < 0) {
                        if (i != 0) {
                            returnString = ":" + new DecimalFormat("00").format(Integer.valueOf(endString[i]) - Integer.valueOf(startString[i]) + 60) + returnString;
                        } else {
                            returnString = new DecimalFormat("00").format(Integer.valueOf(endString[i]) - Integer.valueOf(startString[i]) + 24) + returnString;
                        }
                        last = 1;
                    } else {
                        if (i != 0) {
                            returnString = ":" + new DecimalFormat("00").format(Integer.valueOf(endString[i]) - Integer.valueOf(startString[i])) + returnString;
                        } else {
                            returnString = new DecimalFormat("00").format(Integer.valueOf(endString[i]) - Integer.valueOf(startString[i])) + returnString;
                        }
                        last = 0;
                    }
                } else if (1 == last) {
                    if ((Integer.valueOf(endString[i]) - Integer.valueOf(startString[i])) - 1 < 0) {
                        if (i != 0) {
                            returnString = ":" + new DecimalFormat("00").format(Integer.valueOf(endString[i]) - Integer.valueOf(startString[i]) - 1 + 60) + returnString;
                        } else {
                            returnString = new DecimalFormat("00").format(Integer.valueOf(endString[i]) - Integer.valueOf(startString[i]) - 1 + 24) + returnString;
                        }
                        last = 1;
                    } else {
                        if (i != 0) {
                            returnString = ":" + new DecimalFormat("00").format(Integer.valueOf(endString[i]) - Integer.valueOf(startString[i]) - 1) + returnString;
                        } else {
                            returnString = new DecimalFormat("00").format(Integer.valueOf(endString[i]) - Integer.valueOf(startString[i]) - 1) + returnString;
                        }
                        last = 0;
                    }
                }

            }
            return returnString;
        }
        catch (Exception e){
            Log.e(TAG,"[GPS.CalDur] ex: "+e.toString());
            return null;
        }

    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, so the result is in
     * kilometres. Example: two points 0.001° of latitude apart give 6371 × 0.0000175 ≈ 0.111 km.
     * The rounded values are only logged; the return recomputes Radius * c without rounding.
     */
    private double CalculationByDistance(LatLng StartP, LatLng EndP) {
        double Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        return Radius * c;
    }

    /**
     * Does nothing but log when no fix exists yet. Otherwise it appends the fix to the three
     * parallel lists, storing 0.0 for a lone point or the leg from the previous point. Any
     * exception is logged and swallowed.
     */
    public void addLocation(){

        try {
            ArrayList<LatLng> pointsPassed = new ArrayList<LatLng>();
            ArrayList<String> timePassed = new ArrayList<String>();
            ArrayList<Double> distancePassed = new ArrayList<Double>();
            ArrayList<Float> speedListTemp = new ArrayList<Float>();
            ArrayList<Double> altitudeListTemp = new ArrayList<Double>();



            if(currentLocation != null) {
                pointsSet.add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                pointsPassed.add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
                // Formats the fix's own timestamp in the device time zone as HH:mm:ss, the form
                // CalculateDuration parses.
                timeSet.add(sdf.format(new Date(getTime())));
                timePassed.add(sdf.format(new Date(getTime())));

                int iPointsSizeTemp = pointsSet.size();
                if (1 == iPointsSizeTemp) {
                    distanceSet.add(0.0);
                    distancePassed.add(0.0);
                }
                else if(1 < iPointsSizeTemp){

                    distanceSet.add(CalculationByDistance(pointsSet.get(iPointsSizeTemp - 1),pointsSet.get(iPointsSizeTemp - 2)));
                    distancePassed.add(CalculationByDistance(pointsSet.get(iPointsSizeTemp - 1),pointsSet.get(iPointsSizeTemp - 2)));
                    // Reads the leg just stored at the last index. Example: a second fix 0.111 km
                    // north of the first adds 0.111. Neither this method nor clearPointsSet resets
                    // distance.
                    distance = distance + distanceSet.get(iPointsSizeTemp - 1);

                }

                speedListTemp.add(0, currentLocation.getSpeed());
                altitudeListTemp.add(0, currentLocation.getAltitude());


                Log.e("GPS test", "Latitude=" + currentLocation.getLatitude() + ", Longitude=" + currentLocation.getLongitude());


            }
            pointsPassed.clear();
            timePassed.clear();
            distancePassed.clear();
        }
        catch (Exception e){
            Log.e(TAG,"[GPS.addLoc] ex: "+e.toString());
        }
    }

    /**
     * Only fixes sent to the service itself come here: they set startTime once, start the watchdog
     * on the first fix after creation or a restart, and record the point. Resetting the counter
     * before recording keeps the watchdog from restarting tracking while fixes keep coming.
     */
    @Override
    public void onLocationChanged(Location location) {

        try{
            currentLocation = location;
            Log.i(TAG, "onLocationChanged - Latitude:"+currentLocation.getLatitude()
                    +"\nLongitude:"+ currentLocation.getLongitude());
            if(firstIn){
                startTime = getTime();
                firstIn = false;
            }
            if(isFirstReceiveGpsData){
                startTimerThread();
                isFirstReceiveGpsData = false;
            }
            refreshStopTimer(strAddType);
            addLocation();
        }
        catch (Exception e){
            Log.e(TAG,"[GPS.onLocCha] ex: "+e.toString());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("[GPS - onStatusChanged]", "status change, "+provider+", int= "+status);

    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "[GPS - onProviderEnabled]"+provider);

    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "[GPS - onProviderDisabled]"+provider);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Inner Class
     */
    private class NetLocationListener implements LocationListener
    {

        public NetLocationListener()
        {

        }

        /**
         * Network fixes here only replace currentLocation and may set startTime. They are not
         * recorded and do not reset the watchdog, so only fixes sent to the service drive
         * addLocation.
         */
        @Override
        public void onLocationChanged(Location location)
        {

            try{
                Log.i(TAG, "Net onLocationChanged - Latitude:"+location.getLatitude()
                        +"\nLongitude:"+ location.getLongitude());
                currentLocation = location;
                if(firstIn) {
                    startTime = getTime();
                    firstIn = false;
                }

            }
            catch (Exception e){
                Log.e(TAG,"NetLocListener.onLocCha] "+e.toString());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }
    }

    /**
     * Ticks once a second until isRunTimerThread is cleared or isTimeOut is seen. An interrupt
     * only cuts one sleep short because the exception is caught inside the loop.
     */
    private void startTimerThread() {
        stopServiceTimerThread = new Thread(new Runnable(){
            @Override
            public void run() {
                while(isRunTimerThread){
                    try {
                        if(isTimeOut){
                            isRunTimerThread = false;
                            break;
                        }
                        refreshStopTimer(strStopType);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        stopServiceTimerThread.start();
    }

    /**
     * Synchronized because the watchdog thread and the main-looper fix callback both change the
     * counter and flags. A stop tick adds one and, from 60 on, sets isTimeOut; the first time, it
     * fetches the managers again and re-registers through startGoogleLocationTracker. Any other
     * type clears the counter and allows one more restart.
     */
    private synchronized void refreshStopTimer(String strRefreshType){
        if(strRefreshType.equals(strStopType)){
            stopTimer++;
            if(stopTimer >=60 ){
                Log.d("[reStartServiceTimer]","reStart service Time Out !." );
                isTimeOut = true;
                if(!hasBeenReStart){
                    Log.d(TAG, "[refreshStopTimer] hasBeenReStart= "+hasBeenReStart+", call destroy....");
                    Log.d("[refreshStopTimer]","reStartService start...." );
                    if(stopServiceTimerThread !=null){
                        // Normally this is the calling watchdog thread itself, so the interrupt
                        // only makes its next sleep end at once.
                        stopServiceTimerThread.interrupt();
                    }
                    locationManager = null;
                    netLocationManager = null;
                    stopServiceTimerThread = null;
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    netLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // No location update for about a minute: restart the GPS tracker.
                    startGoogleLocationTracker();
                    isTimeOut = false;
                    hasBeenReStart = true;
                    // stopTimer stays at 60 or more, so the calling watchdog's next tick times out
                    // again and takes the wait branch, and its loop ends on the pass after. A
                    // later fix then starts a new watchdog, because isFirstReceiveGpsData is set.
                    isRunTimerThread = true;
                    isFirstReceiveGpsData = true;
                    Log.d("[refreshStopTimer]","reStartService finish!" );
                }else{
                    Log.d("[refreshStopTimer]","hasBeenReStart= "+hasBeenReStart+
                            ", wait for receive gps......" );
                }

            }
        }else {
            stopTimer = 0;
            isTimeOut = false;
            hasBeenReStart = false;
        }

    }

}
