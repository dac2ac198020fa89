/*
 * Bundles what one list component needs to draw itself: a title, chart settings, label/value/unit
 * slots, map and handwriting options, graph records, click listeners and three enum tags. Every
 * nested holder is created by the field initializers, so code can write item.information.title at
 * once. Listeners, formatters, chartData, detailItems, dataType, orientation and type stay null
 * until assigned.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.PTTRecord;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

public class ComponentItem {

    /**
     * This list has no initializer, so it is null until a caller supplies one.
     */
    public ArrayList<GeneralItem> detailItems;

    public long
            id;

    public ComponentAdapter.OnECGComponentClickListener
            ecgComponentClickListener;

    public ECGGraphContent
            ecgGraphContent = new ECGGraphContent();

    public String
            componentTitle;

    public ChartInfo
            chartInfo = new ChartInfo(),
            chartInfoUpper = new ChartInfo();

    public DataType
            dataType;

    public MapInformation
            mapInformation = new MapInformation();

    public Information
            information = new Information(),
            secondInformation = new Information();

    public OtherInformation
            otherInformation = new OtherInformation();

    public OtherTwoInformation
            otherTwoInformation = new OtherTwoInformation();

    public OtherThreeInformation
            otherThreeInformation = new OtherThreeInformation();

    public VerticalOtherInformation
            verticalOtherInformation = new VerticalOtherInformation();

    public PTTGraphContent
            PTTGraphContent = new PTTGraphContent();

    public HandwritingContent
            handwritingContent = new HandwritingContent();

    public ScreenOrientation
            orientation;

    public OperatorType
            type;

    /**
     * The nested holders are inner, not static, classes, so each instance belongs to a
     * ComponentItem and a standalone one must be made as item.new Information().
     */
    public class MapInformation{
        public boolean
            hasMap = false;

        public View.OnClickListener
            listener;

        /**
         * A map component reuses the three-slot layout of OtherTwoInformation for its text.
         */
        public OtherTwoInformation
            information = new OtherTwoInformation();

    }

    public class VerticalOtherInformation{
        /**
         * Image ids start at -1 until a caller stores a drawable resource id in them.
         */
        public int
            imageId1 = -1,
            imageId2 = -1,
            imageId3 = -1;

        public Information
            otherInformation1 = new Information(),
            otherInformation2 = new Information(),
            otherInformation3 = new Information();

    }

    public class OtherThreeInformation{
        /**
         * isNeedImage starts false, and the five image ids and the five text slots are
         * independent, so a slot can have text without an image.
         */
        public boolean
            isNeedImage = false;

        public int
            imageId1 = -1,
            imageId2 = -1,
            imageId3 = -1,
            imageId4 = -1,
            imageId5 = -1;

        public Information
            otherInformation1 = new Information(),
            otherInformation2 = new Information(),
            otherInformation3 = new Information(),
            otherInformation4 = new Information(),
            otherInformation5 = new Information();

    }

    public class OtherTwoInformation{
        public boolean
                isNeedImage = false;

        public int
                imageId1 = -1,
                imageId2 = -1,
                imageId3 = -1;

        public Information
                otherInformation1 = new Information(),
                otherInformation2 = new Information(),
                otherInformation3 = new Information();

    }

    public class OtherInformation{
        public boolean
                isNeedImage = false;

        public int
                imageId1 = -1,
                imageId2 = -1;

        public Information
                otherInformation1 = new Information(),
                otherInformation2 = new Information();

    }

    public class Information{
        /**
         * The strings default to empty rather than null, so a slot can be put into a TextView or
         * joined into text without a null check.
         */
        public String
            title = "",
            value = "",
            unit = "",
            contentDescription = "";
        /**
         * valueColor holds a color resource id, not a packed ARGB value, and starts at
         * R.color.white.
         */
        public int
            valueColor = R.color.white;
        public View.OnClickListener
            lfHfInfoListener;
    }

    public class PTTGraphContent {

        /**
         * Holds a list of records, while ECGGraphContent below holds a single PTTRecord.
         */
        public ArrayList<PTTRecord>
            PTTRecordData = new ArrayList<>();

        public View.OnClickListener
                pttInfoListener;

        public PTTGraphAdapter.OnPTTGraphClickListener
                listener;

    }

    public class ECGGraphContent {

        public PTTRecord
            PTTRecordData = new PTTRecord();

        public View.OnClickListener
                pttClickListener;
    }

    public class ChartInfo {

        /**
         * chartData and chartOrder start null, so anything drawing from ChartInfo must handle the
         * case where no data was set.
         */
        public CombinedData
            chartData = null;

        public String
            chartUnit = "", chartUnitRight = "",
            watchModel = "";

        public IAxisValueFormatter
            formatter,
            yAxisFormatter;

        /**
         * Defaults are 13 x-axis labels and 5 left y-axis labels; the x range starts at 0 to 1440
         * and both y ranges start at -1.
         */
        public int
            labelCount = 13, yAxislabelCount = 5;

        public ArrayList<LegendEntry>
            legendEntries = new ArrayList<>();

        public CombinedChart.DrawOrder[]
            chartOrder = null;

        public float
            yMax = -1, yMin = -1;

        public float
            xMax = 1440f, xMin = 0;

        public String
            noDataDescription = "";

        public boolean
            yAxisLeftIsInvert = false;

        public float
            yMaxRight = -1, yMinRight = -1;

        public boolean
            yAxisRightEnable = false;

        public String
            noDataText = "";

        public boolean
            rotationIconEnable = false;
    }

    public class HandwritingContent{
        /**
         * listener is an AdapterView item-click callback, so it receives the clicked position and
         * id rather than just a view.
         */
        public boolean
            isHandwriting = false;
        public AdapterView.OnItemClickListener
            listener;
    }

    /**
     * The three enums are plain tags; no code here branches on them.
     */
    public enum OperatorType{
        DailyPTT,
        ContainOtherInformation,
        ContainOtherTwoInformation,
        ContainVerticalOtherInformation,
        DailySleep,
        DailyExercise,
        DailySpo2,
        DailyEcg,
        WeeklyExercise,
        WeeklySpo2,
        LF_HF,
        DailyHrv,
        Normal
    }

    public enum DataType{
        PTT,
        HeartRate,
        O2,
        Hrv,
        Step,
        Sleep,
        Exercise,
        Calories,
        BP,
        BG,
        LF_HF,
        WeeklyWeight,
        WeeklyExercise,
        WeeklyBP,
        WeeklyBG,
        MonthlyWeight,
        YearlyWeight
    }

    public enum ScreenOrientation{
        Portrait,
        Landscape
    }
}
