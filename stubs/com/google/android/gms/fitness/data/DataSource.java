// Stand-in for Google Fit (play-services-fitness is not served here); see the class comment.
package com.google.android.gms.fitness.data;

import android.content.Context;

/** Stand-in for Google Fit's DataSource (play-services-fitness is not served). */
public class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final String appPackageName;
    private final DataType dataType;
    private final int type;

    private DataSource(String appPackageName, DataType dataType, int type) {
        this.appPackageName = appPackageName;
        this.dataType = dataType;
        this.type = type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static class Builder {
        private String appPackageName;
        private DataType dataType;
        private int type;

        public Builder setAppPackageName(Context context) {
            appPackageName = context.getPackageName();
            return this;
        }

        public Builder setAppPackageName(String packageName) {
            appPackageName = packageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * This stub checks nothing before building, so the type defaults to 0 (TYPE_RAW) and a
         * missing data type stays null, while Google Fit's builder refuses to build without them.
         */
        public DataSource build() {
            return new DataSource(appPackageName, dataType, type);
        }
    }
}
