/*
 * Holds the data for one row shown by GeneralAdapter. mType picks which of these fields the
 * adapter reads and displays. Each constructor fills one group of fields and leaves the rest at
 * their defaults: null for strings, 0 for ints without an initializer, and the initial values
 * below for colors, sizes and the information unit. Color fields hold Android color resource ids,
 * not ARGB values, and the adapter resolves them when it binds the row. Fields without public are
 * package-private, so classes outside this package can set them only through a constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter;

import com.teltario.mbsw.vivowatch_2.R;

public class GeneralItem {
    public OperatorType mType;
    /**
     * GeneralAdapter returns this as the row id.
     */
    public int mId;
    public String mTitle;
    public String mMessage;
    public String mUnit;
    public String mDescription;
    public String mNote;
    public String mTitlePTTIndex;
    public String mTitleHeartRate;
    public String mTitleTime;
    public String mTitlePulseO2X;
    public String mTitleMbar;
    public String mTitleaAltitude;
    public String mSummaryInformation;
    /**
     * Used as the row's accessibility text unless the NoTitle or Summary binding replaces it.
     */
    public String mLayoutContentDescription;
    public String mInformation;
    /**
     * Default unit text. Only the ten-argument constructor with information_unit replaces it.
     */
    public String mInformationUnit = "bpm";
    public int mHeartRate;
    int mTitleColor = R.color.white;
    int mCircleColor = R.color.realValueLine;
    /**
     * Has no initializer, so it is 0 unless a constructor sets it. GeneralAdapter also uses it to
     * pick the spoken label for NoTitle rows.
     */
    public int mDescriptionColor;
    int mInformationColor = R.color.heartRateIcon;
    int mInformationUnitColor = R.color.white;
    int mSummaryInformationColor = R.color.heartRateIcon;
    /**
     * Text sizes in sp, read only by Summary rows.
     */
    int mTitleSize = 16;
    int mMessageColor = R.color.white;
    int mMessageSize = 16;
    public long mTime;

    /**
     * Each value selects one case in GeneralAdapter.getView.
     */
    public enum OperatorType {
        Normal, Title, Description, NormalCircle, NoTitle, All, TwoInformation, ThreeTitle, TitleNoDivider, Summary, SummaryTitle, FourTitle, ThreeInformation
    }

    /**
     * The only constructor that sets the three ThreeTitle header strings. Taking the content
     * description first keeps its signature apart from the next constructor.
     */
    public GeneralItem(String layoutContentDescription,OperatorType type, int id, String titlePTTIndex, String titleHeartRate, String titleTime) {
        mType = type;
        mId = id;
        mTitlePTTIndex = titlePTTIndex;
        mTitleHeartRate = titleHeartRate;
        mTitleTime = titleTime;
        this.mLayoutContentDescription = layoutContentDescription;
    }


    /**
     * Fills the four strings that FourTitle and ThreeInformation rows read. The title color keeps
     * its white default.
     */
    public GeneralItem(OperatorType type, int id, String titlePulseO2X, String titleMbar, String titleaAltitude, String titleTime) {
        mType = type;
        mId = id;
        mTitlePulseO2X = titlePulseO2X;
        mTitleMbar = titleMbar;
        mTitleaAltitude = titleaAltitude;
        mTitleTime = titleTime;
    }


    /**
     * Differs from the next constructor only in the last argument's type: an int picks this one
     * and sets the title color, a String picks the next one and sets the content description.
     */
    public GeneralItem(OperatorType type, int id, String title, String message, int titleColor) {
        mType = type;
        mId = id;
        mTitle = title;
        mMessage = message;
        mTitleColor = titleColor;
    }

    public GeneralItem(OperatorType type, int id, String title, String message, String layoutContentDescription) {
        mType = type;
        mId = id;
        mTitle = title;
        mMessage = message;
        mLayoutContentDescription = layoutContentDescription;
    }


    /**
     * Same as the title-and-message constructor, plus the circle color that NormalCircle rows map
     * to a drawable.
     */
    public GeneralItem(OperatorType type, int id, String title, String message, int titleColor, int circleColor) {
        mType = type;
        mId = id;
        mTitle = title;
        mMessage = message;
        mTitleColor = titleColor;
        mCircleColor = circleColor;
    }

    /**
     * Leaves mInformationUnit at "bpm" and its color at white.
     */
    public GeneralItem(OperatorType type, int id, int circleColor, String title, int titleColor, String information, int informationColor, String message,
                       String layoutContentDescription) {
        mType = type;
        mId = id;
        mCircleColor = circleColor;
        mTitle = title;
        mTitleColor = titleColor;
        mInformation = information;
        mInformationColor = informationColor;
        mMessage = message;
        mLayoutContentDescription = layoutContentDescription;
    }

    public GeneralItem(OperatorType type, int id, int circleColor, String title, int titleColor, String information, int informationColor,
                       String information_unit, int information_unitcolor, String message) {
        mType = type;
        mId = id;
        mCircleColor = circleColor;
        mTitle = title;
        mTitleColor = titleColor;
        mInformation = information;
        mInformationColor = informationColor;
        mInformationUnit = information_unit;
        mInformationUnitColor = information_unitcolor;
        mMessage = message;
    }

    /**
     * Fills title and description with their colors, as Description rows read. mUnit stays null.
     */
    public GeneralItem(OperatorType type, int id, String title, int titleColor, String description, int descriptionColor, String message) {
        mType = type;
        mId = id;
        mTitle = title;
        mTitleColor = titleColor;
        mDescription = description;
        mDescriptionColor = descriptionColor;
        mMessage = message;
    }

    /**
     * Fills every field a Summary row reads, including both text sizes in sp.
     */
    public GeneralItem(OperatorType type, int id, String title, int titleColor, int titleSize, String summaryInformation,
                       int summaryInformationColor, String message, int messageColor, int messageSize) {
        mType = type;
        mId = id;
        mTitle = title;
        mTitleColor = titleColor;
        mTitleSize = titleSize;
        mSummaryInformation = summaryInformation;
        mSummaryInformationColor = summaryInformationColor;
        mMessage = message;
        mMessageColor = messageColor;
        mMessageSize = messageSize;
    }

    /**
     * Ignores caller choice for the title color: mTitleColor is always set to dailyAvgTitle here.
     */
    public GeneralItem(OperatorType type, int id, String title, String description, int descriptionColor, String unit, String message) {
        mType = type;
        mId = id;
        mTitle = title;
        mDescription = description;
        mDescriptionColor = descriptionColor;
        mUnit = unit;
        mMessage = message;
        mTitleColor = R.color.dailyAvgTitle;
    }

    /**
     * No title, matching what NoTitle rows read. mTitleColor stays white.
     */
    public GeneralItem(OperatorType type, int id, String description, int descriptionColor, String unit, String message) {
        mType = type;
        mId = id;
        mDescription = description;
        mDescriptionColor = descriptionColor;
        mUnit = unit;
        mMessage = message;
    }

    /**
     * Same as the previous constructor, plus heart rate, time and note.
     */
    public GeneralItem(OperatorType type, int id, String description, int descriptionColor, String unit, String message, int heart_rate, long time, String note) {
        mType = type;
        mId = id;
        mDescription = description;
        mDescriptionColor = descriptionColor;
        mUnit = unit;
        mMessage = message;
        mHeartRate = heart_rate;
        mTime = time;
        mNote = note;
    }
}
