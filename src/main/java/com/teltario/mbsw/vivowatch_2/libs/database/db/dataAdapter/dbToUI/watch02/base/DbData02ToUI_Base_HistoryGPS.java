/*
 * Loads a device's GPS records for a time range and lays them out as 15-second slots across one
 * day. The constructors call getData_GPS, which hands each record's data string to the inherited
 * sampleWithDataFromDB. Each decoded fix arrives through the dealFormatGPS override and is stored
 * in quadGPSValues under a key built from its hour, minute and second. arrangeArrays then walks
 * 24×60×4 = 5,760 slots and fills three parallel lists, using 0 where no fix has that slot's key.
 * The getters copy those lists into double arrays, and getDiaryTotalDistance adds the great-circle
 * distance between the last two nonzero points.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyGPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Base;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02GPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contains the gps data of the queried day
 */

public class DbData02ToUI_Base_HistoryGPS extends DbData02ToUI_Base {
    private final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_Base_HistoryGPS.class.getSimpleName();

    ////// GPS Values /////
    private ArrayList<Float> arrQuadLatitude    = new ArrayList<Float>();    // 15s interval
    private ArrayList<Float> arrQuadLongitude   = new ArrayList<Float>();    // 15s interval
    private ArrayList<Float> arrQuadAltitude    = new ArrayList<Float>();    // 15s interval
    private double distance = 0.0;
    private ArrayList<LatLng> pointsSet = new ArrayList<LatLng>();
    private ArrayList<Double> distanceSet = new ArrayList<Double>();

    private HashMap<String, DbDataInfo_WeeklyGPS> quadGPSValues;
    private long m_DBTime;
    private long m_QueryTime;

    /**
     * With no query run, the slot lists stay empty, so the array getters return zero-length
     * arrays.
     */
    public DbData02ToUI_Base_HistoryGPS() {
        super();
        quadGPSValues = new HashMap<String, DbDataInfo_WeeklyGPS>();
    }

    /**
     * Constructor of structural function
     * <BLE> <<WATCH>>
     * @param   context
     * @param   strBLE_MAC  mac address get from BLE or field of !WATCH!!
     * @param   queryTime1  the timestamp of the queried date (User Select Timestamps)
     */
    public DbData02ToUI_Base_HistoryGPS(Context context, String strBLE_MAC, long queryTime1) {
        super(context);
        quadGPSValues = new HashMap<String, DbDataInfo_WeeklyGPS>();

        // The window runs from queryTime1 to queryTime1 + 86,400,000 ms.
        getData_GPS(context, strBLE_MAC, queryTime1, queryTime1 + 24 * 60 * 60 * 1000);

        arrangeArrays();
    }

    /**
     * Constructor of structural function (customised)
     * <BLE> <<WATCH>>
     * @param   context
     * @param   strBLE_MAC  mac address get from BLE or field of !WATCH!!
     * @param   queryTime1  the timestamp of the queried date (User Select Timestamps)
     * @param   queryTime2  the end timestamp of the query
     */
    public DbData02ToUI_Base_HistoryGPS(Context context, String strBLE_MAC, long queryTime1
            , long queryTime2) {
        super(context);
        quadGPSValues = new HashMap<String, DbDataInfo_WeeklyGPS>();

        // gps data query
        getData_GPS(context, strBLE_MAC, queryTime1, queryTime2);

        // arrange variables
        arrangeArrays();
    }

    // Parse GPS Data
    private void getData_GPS(Context context, String strBLE_MAC, long queryTime1, long queryTime2) {
        // Both times are set to the start of the window, and getDBSaveTime returns that value.
        m_QueryTime = queryTime1;
        m_DBTime = queryTime1;
        DailyDataRepository mEraRepository = null;
        mEraRepository = new DailyDataRepository(context);

        // GPS Record data
        DiaryData02[] gpsRecord = mEraRepository.queryDailyDataByType(strBLE_MAC, ERATYPE02.GPS.ordinal(), queryTime1, queryTime2);
        if (gpsRecord != null) {
            for (DiaryData02 itemRecord : gpsRecord) {
                String data = itemRecord.getData();
                // deal format
                sampleWithDataFromDB(data);
            }
        }
    }

    @Override
    public void dealFormatGPS(EraFormat02GPS historyGPS) {
        // A later fix with the same hour, minute and second key replaces an earlier one. Only keys
        // that match a slot built in arrangeArrays, at seconds 0, 15, 30 or 45, are read back.
        int hour = historyGPS.Hour();
        int min = historyGPS.Min();
        int sec = historyGPS.Sec();

        float latitude = historyGPS.Latitude();
        float longitude = historyGPS.Longitude();
        float altitude = historyGPS.Altitude();

        DbDataInfo_WeeklyGPS gpsValues = new DbDataInfo_WeeklyGPS();
        gpsValues.Latitude = latitude;
        gpsValues.Longitude = longitude;
        gpsValues.Altitude = altitude;

        String hourKey  = getKeyByHour(hour, min, sec);
        quadGPSValues.put(hourKey, gpsValues);
    }


    /**
     * Arranges gps values of the day into 15s slots, zero where no value exists
     */
    private void arrangeArrays() {
        // GPS Values
        arrQuadLatitude.clear();
        arrQuadLongitude.clear();
        arrQuadAltitude.clear();
        // Slot index is (hour*60+min)*4 + sec/15, so 01:02:30 lands at 62*4+2 = 250. Keys ignore
        // the date, so records from different days in a longer range share slots.
        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 60; j++) {
                for (int k = 0; k < 4; k++) {
                    String hourKey = getKeyByHour(i, j, k * 15);            // 15s interval

                    DbDataInfo_WeeklyGPS eData = quadGPSValues.get(hourKey);
                    if (eData != null) {
                        arrQuadLatitude.add(eData.Latitude);
                        arrQuadLongitude.add(eData.Longitude);
                        arrQuadAltitude.add(eData.Altitude);
                    } else {
                        arrQuadLatitude.add(0.0f);
                        arrQuadLongitude.add(0.0f);
                        arrQuadAltitude.add(0.0f);
                    }
                }
            }
        }
    }

    //database Save Time
    public long getDBSaveTime() {
        return m_DBTime;
    }

    /**
     * get GPS Value
     * @return gps array
     */
    public double[] getQuadGpsLatitude() {
        int length = arrQuadLatitude.size();
        double[] sResult = new double[length];
        for (int i = 0; i < length; i++) {
            sResult[i] = arrQuadLatitude.get(i);
        }
        return sResult;
    }

    public double[] getQuadGpsLongitude() {
        int length = arrQuadLongitude.size();
        double[] sResult = new double[length];
        for (int i = 0; i < length; i++) {
            sResult[i] = arrQuadLongitude.get(i);
        }
        return sResult;
    }

    public double[] getQuadGpsAltitude() {
        int length = arrQuadAltitude.size();
        double[] sResult = new double[length];
        for (int i = 0; i < length; i++) {
            sResult[i] = arrQuadAltitude.get(i);
        }
        return sResult;
    }

    /**
     * pointsSet and distance are fields, so each call appends all nonzero points again and adds
     * another leg to the running total. A point is skipped when either coordinate is exactly 0.
     */
    public double getDiaryTotalDistance() {
        try {
            ArrayList<Double> distanceSet = new ArrayList<Double>();
            double[] latitude = new double[arrQuadLatitude.size()];
            double[] longitude = new double[arrQuadLongitude.size()];

            for(int i = 0; i < latitude.length; i++){
                latitude[i] = arrQuadLatitude.get(i);
                longitude[i] = arrQuadLongitude.get(i);
                if(latitude[i] == 0.0 || longitude[i] == 0.0){
                    continue;
                }

                pointsSet.add(new LatLng(latitude[i], longitude[i]));
            }

            int numPoint = pointsSet.size();
            // With a single point, the leg is 0 and the total does not change.
            if (numPoint == 1) {
                distanceSet.add(0.0);
                this.distanceSet.add(0.0);
            }else if(numPoint > 1){
                this.distanceSet.add(CalculationByDistance(pointsSet.get(numPoint - 1), pointsSet.get(numPoint - 2)));
                distanceSet.add(CalculationByDistance(pointsSet.get(numPoint - 1), pointsSet.get(numPoint - 2)));


                distance += this.distanceSet.get(this.distanceSet.size() - 1);
            }
        }catch (Exception e){
            Log.d(TAG, "[] error=" + e.toString());
        }

        return this.distance;
    }

    /**
     * Uses the haversine formula with an Earth radius of 6371 km and returns kilometres. Two
     * points 1° of latitude apart give about 111.19 km. The formatted kilometre and metre values
     * are used only for the log line.
     */
    private double CalculationByDistance(LatLng StartP, LatLng EndP) {
        double Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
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



}
