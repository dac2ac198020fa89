package com.teltario.mbsw.vivowatch_2.matrix.record.content.detail;

import java.util.List;

/**
 * One group of the record detail list: an icon and title (usually the day) over its rows.
 */
public class RecordData {
    public int mIconId;
    public String mTitle;
    public List<DetailData> mDetailList;

    public RecordData(int iconId, String title, List<DetailData> detailList) {
        mIconId = iconId;
        mTitle = title;
        mDetailList = detailList;
    }

    /**
     * One row: a left and a right text; the left one is drawn in mColorId (0: the default colour).
     */
    public static class DetailData {
        public String mLeftText;
        public String mRightText;
        public int mColorId;

        public DetailData(String leftText, String rightText) {
            this(leftText, rightText, 0);
        }

        public DetailData(String leftText, String rightText, int colorId) {
            mLeftText = leftText;
            mRightText = rightText;
            mColorId = colorId;
        }
    }
}
