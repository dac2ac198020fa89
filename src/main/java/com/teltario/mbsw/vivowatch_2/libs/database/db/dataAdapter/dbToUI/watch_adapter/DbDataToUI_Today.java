package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import java.util.LinkedHashMap;

/**
 * Used to access data between UI and DB layer
 * It would do some transformation for data if necessary
 */

public abstract class DbDataToUI_Today {




    /**
     * All totals default to 0 and all arrays and maps to null; callers must null-check before
     * indexing or iterating.
     */
    public int getTotalSteps() {return 0;}
    public int getTotalCalories() {return 0;}
    //used to get the last record_time
    public long getDBSaveTime(){ return 0; };


    public double getTotalDistance(){ return 0; };

    //for single_today object
    public double[] getQuadStepsArray(){
        return null;
    }
    public double[] getQuadCaloriesArray(){
        return null;
    }

    //for array_today
    public double[] getArrayCalorie() {
        return null;
    }

    public double[] getArraySteps() {
        return null;
    }

    /**
     * The ForGraph arrays are separate from the plain arrays, so a subclass may override one
     * without the other; both default to null.
     */
    public double[] getArrayCalorieForGraph() {
        return null;
    }
    public double[] getArrayStepsForGraph() {
        return null;
    }
    public double[] getArrayDistanceForGraph() {
        return null;
    }

    public double[] getArrayDistance() {
        return null;
    }
    //get the today total step array
    public double[] getTodayTotalArraySteps() {
        return null;
    }


    /**
     * ======= RUNNING =======
     */
    //get (time,data) map of steps/distance/calorie
    public LinkedHashMap<String, Double> getMapTimeAndStep(){return null;}
    public LinkedHashMap<String, Double> getMapTimeAndCalorie(){return null;}
    public LinkedHashMap<String, Double> getMapTimeAndDistance(){return null;}



    ////////////////////////////////////////////////
    public double[] getQuadHRVscore(){return null;};
    public double[] getQuadHRVsdnn(){return null;};
    public double[] getQuadHRVrmssd(){return null;};

    /**
     * The default ignores avgValue and returns 0, so a null argument is accepted.
     */
    public int calculateDiaryAvg(double [] avgValue){
        return 0;
    };
    public int getDiaryTotalHRVscore(){return 0;};
    public int getDiaryTotalHRVsdnn(){return 0;};
    public int getDiaryTotalHRVrmssd(){return 0;};


    public int getAverageHr() {return 0;}

    public double[] getQuadHrArray(){return null;}
}
