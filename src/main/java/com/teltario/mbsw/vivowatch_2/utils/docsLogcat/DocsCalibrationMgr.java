package com.teltario.mbsw.vivowatch_2.utils.docsLogcat;

/**
 * Notes the profile a calibration was made with in the field log.
 */
public class DocsCalibrationMgr {
    private static DocsCalibrationMgr sInstance = null;

    public static synchronized DocsCalibrationMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DocsCalibrationMgr();
        }
        return sInstance;
    }

    public void setUserInfo(int gender, int age, float height, float weight) {
        DocsLogCatMgr.getInstance().add("Calibration",
                "gender=" + gender + ", age=" + age + ", height=" + height + ", weight=" + weight);
    }
}
