/*
 * Builds the rows of a list of measurement summaries, one row per ComponentItem, by inflating one
 * shared row layout and filling only the sections that the item's type calls for. getView switches
 * on the item's type and hands the matching sub-views to private set* helpers, which write titles,
 * values, units, colours, accessibility descriptions and chart settings into views found by id.
 * The chart helpers configure MPAndroidChart combined charts from a ChartInfo (axis ranges,
 * formatters, custom legend, draw order) and show no-data text when every data set is empty, while
 * the ECG branch plots a slice of a record's samples on a line chart sized from the screen width.
 * The backing list is the one passed to the constructor; addList and clear change it in place and
 * notify the list view. A nested listener interface carries taps on an ECG row back to whoever set
 * it on the item.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.PTTRecord;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.utils.InnerListView;
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.teltario.mbsw.vivowatch_2.utils.chart.CustomLineChartBase;
import com.teltario.mbsw.vivowatch_2.utils.chart.CustomXAxisRenderLineChartForECG;
import com.teltario.mbsw.vivowatch_2.utils.chart.CustomYAxisRenderLineChartForECG;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over ComponentItem objects: count, item and id all come straight from
 * componentItems. Changes made through addList or clear notify the list view themselves; changes
 * made to the same list anywhere else need their own notifyDataSetChanged call before the ListView
 * sees them.
 */
public class ComponentAdapter extends BaseAdapter {
    /**
     * Log tag used by setBiggerChart, setBodyHarmonyTextView and the nested map task.
     */
    private static final String TAG = ComponentAdapter.class.getSimpleName();

    /**
     * Used to inflate rows and for every resource lookup (strings, colours, dimensions,
     * drawables); it is also the context handed to the nested GeneralAdapter and PTTGraphAdapter.
     */
    private Activity mainActivity;

    /**
     * The same list object the caller passed in, not a copy, so the caller's later edits show up
     * here and addList or clear also change the caller's list.
     */
    private ArrayList<ComponentItem> componentItems;

    /**
     * Settings singleton, read here only by setSecondInformationLayout for the paired watch model
     * id.
     */
    private UserConfigs userConfigs = UserConfigs.getInstance();

    /**
     * Neither argument is checked; a null list makes getCount and every other list access throw a
     * NullPointerException.
     */
    public ComponentAdapter(Activity mainActivity, ArrayList<ComponentItem> componentItems) {
        this.mainActivity = mainActivity;
        this.componentItems = componentItems;
    }

    /**
     * Row count is the list size; an empty list gives an empty ListView and getView is never
     * called.
     */
    @Override
    public int getCount() {
        return componentItems.size();
    }

    @Override
    public Object getItem(int i) {
        return componentItems.get(i);
    }

    /**
     * Returns the item's own id field rather than the position, so the id follows the item if
     * positions shift after addList or clear.
     */
    @Override
    public long getItemId(int i) {
        return componentItems.get(i).id;
    }

    /**
     * Builds one row. A new single_component view is inflated on every call and the recycled view
     * argument is overwritten, so each row starts from the layout's default visibilities. Every
     * section is looked up once into a ViewHolder, then the switch on the item's type fills only
     * that type's sections; sections a case doesn't touch keep whatever visibility the layout
     * gives them, which is why the cases hide only the parts that would otherwise show.
     */
    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        // Gets the data item for this position
        ComponentItem componentItem = componentItems.get(i);
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the ListView adds the returned view itself; passing
        // viewGroup still lets the row's layout params resolve against the list.
        view = inflater.inflate(R.layout.single_component, viewGroup, false);

        // ViewHolder set up
        ViewHolder holder = new ViewHolder();

        // Outer chart container; only the DailyEcg branch uses it, for its margins and as a second
        // tap target.
        holder.chartConstraintLayout = view.findViewById(R.id.chartConstraintLayout);

        // Title
        holder.componentTitleLayout = view.findViewById(R.id.componentTitleLayout);
        holder.componentTitle = view.findViewById(R.id.componentTitle);
        holder.componentArrow = view.findViewById(R.id.componentArrow);

        // Chart
        holder.ecgChartLayout = view.findViewById(R.id.ecg_chart);
        // chartLayout holds the standard combined chart and, for DailySpo2, the stacked upper and
        // under charts as well; biggerChartLayout is the alternate chart the LF_HF branch shows
        // instead.
        holder.chartLayout = view.findViewById(R.id.chartLayout);
        holder.biggerChartLayout = view.findViewById(R.id.biggerChartLayout);

        // Route map
        holder.routeMapLinearLayout = view.findViewById(R.id.mapLayout);

        // Information
        holder.informationOutLayout = view.findViewById(R.id.informationOutLayout);
        // informationOutLayout contains its own informationLayout child with the same title, value
        // and unit ids; WeeklySpo2 and DailySpo2 fill it through setInformationOutLayout, while
        // the other types fill holder.informationLayout directly.
        holder.informationLayout = view.findViewById(R.id.informationLayout);
        holder.secondInformationLayout = view.findViewById(R.id.secondInformationLayout);
        holder.otherInformationLayout = view.findViewById(R.id.otherInformationLayout);
        holder.otherTwoInformationLayout = view.findViewById(R.id.otherTwoInformationLayout);
        holder.verticalOtherInformationLayout = view.findViewById(R.id.verticalOtherInformationLayout);

        // PTT
        holder.PTTConstraintLayout = view.findViewById(R.id.PTTConstraintLayout);
        // These two inner containers stay local rather than in the holder; several branches hide
        // linearLayoutInnerLayout, and LF_HF swaps in the lfHf container with its own detail list.
        LinearLayout linearLayoutLayoutInnerLayout = view.findViewById(R.id.linearLayoutInnerLayout);
        holder.detailListView = view.findViewById(R.id.detailListView);
        LinearLayout lfHfLinearLayoutInnerLayout = view.findViewById(R.id.lfHfLinearLayoutInnerLayout);
        holder.lfHfDetailListView = view.findViewById(R.id.lfHfDetailListView);

        // Chart content description
        setChartContentDescription(componentItem.dataType, holder.chartLayout);


        // Remember the holder
        view.setTag(holder);

        // Set items
        if (componentItem != null) {
            // A type with no case falls to default and the row keeps the bare inflated layout with
            // nothing filled in.
            switch (componentItem.type) {

                // Plain row: chart, main information block and detail list. setFocusable(false)
                // comes after the inner list gets its adapter so the nested list does not take
                // focus away from the outer row; the same pair of calls repeats in most branches
                // below.
                case Normal:
                    setChart(holder.chartLayout, componentItem.chartInfo);
                    setChartContentDescription(componentItem.dataType, holder.chartLayout);
                    setInformationLayout(holder.informationLayout, componentItem.information);
                    setInformationLayoutContentDescription(componentItem.dataType, holder.informationLayout, componentItem.information);
                    setDetailListView(holder.detailListView, componentItem.detailItems, componentItem.handwritingContent);
                    holder.detailListView.setFocusable(false);
                    break;

                // Same as Normal plus a two-value side panel; no data-type descriptions are set
                // for the chart or the information block here beyond the one applied before the
                // switch.
                case ContainOtherInformation:
                    setChart(holder.chartLayout, componentItem.chartInfo);
                    setInformationLayout(holder.informationLayout, componentItem.information);
                    setOtherInformationLayout(holder.otherInformationLayout, componentItem.otherInformation);
                    setDetailListView(holder.detailListView, componentItem.detailItems, componentItem.handwritingContent);
                    holder.detailListView.setFocusable(false);
                    break;

                // Same as the previous case but with the three-value panel taken from
                // otherTwoInformation.
                case ContainOtherTwoInformation:
                    setChart(holder.chartLayout, componentItem.chartInfo);
                    setInformationLayout(holder.informationLayout, componentItem.information);
                    setOtherTwoInformationLayout(holder.otherTwoInformationLayout, componentItem.otherTwoInformation);
                    setDetailListView(holder.detailListView, componentItem.detailItems, componentItem.handwritingContent);
                    holder.detailListView.setFocusable(false);
                    break;

                // Same shape with the vertical three-row panel instead of a horizontal one.
                case ContainVerticalOtherInformation:
                    setChart(holder.chartLayout, componentItem.chartInfo);
                    setInformationLayout(holder.informationLayout, componentItem.information);
                    setVerticalOtherInformationLayout(holder.verticalOtherInformationLayout, componentItem.verticalOtherInformation);
                    setDetailListView(holder.detailListView, componentItem.detailItems, componentItem.handwritingContent);
                    holder.detailListView.setFocusable(false);
                    break;

                // In landscape the information block, the inner container and the detail list are
                // hidden so only the chart shows. Portrait shows the inner container, fills the
                // information block and its description, and adds the PTT graph list only when
                // CheckUtils reports this is not the ECG version.
                case DailyPTT:
                    setChart(holder.chartLayout, componentItem.chartInfo);
                    if (componentItem.orientation == ComponentItem.ScreenOrientation.Landscape) {
                        holder.informationLayout.setVisibility(View.GONE);
                        linearLayoutLayoutInnerLayout.setVisibility(View.GONE);
                        holder.detailListView.setVisibility(View.GONE);
                    } else {
                        linearLayoutLayoutInnerLayout.setVisibility(View.VISIBLE);
                        setInformationLayout(holder.informationLayout, componentItem.information);
                        setInformationLayoutContentDescription(componentItem.dataType, holder.informationLayout, componentItem.information);
                        if (!CheckUtils.INSTANCE.isECGVersion()) {
                            setPTTListView(holder.PTTConstraintLayout, componentItem.PTTGraphContent);
                        }
                        setDetailListView(holder.detailListView, componentItem.detailItems, componentItem.handwritingContent);
                        holder.detailListView.setFocusable(false);
                    }
                    break;

                // Sleep rows show a title bar; the chart description set here is the sleep string
                // formatted with the component title, replacing the data-type description applied
                // before the switch. The inner container is hidden, so no detail list appears for
                // this type.
                case DailySleep:
                    holder.componentTitleLayout.setVisibility(View.VISIBLE);
                    holder.componentTitle.setText(componentItem.componentTitle);

                    holder.chartLayout.setContentDescription(String.format(mainActivity.getResources().getString(R.string.sleep_chart_description), componentItem.componentTitle));
                    setChart(holder.chartLayout, componentItem.chartInfo);
                    setInformationLayout(holder.informationLayout, componentItem.information);
                    setInformationLayoutContentDescription(componentItem.dataType, holder.informationLayout, componentItem.information);
                    setVerticalOtherInformationLayout(holder.verticalOtherInformationLayout, componentItem.verticalOtherInformation);
                    linearLayoutLayoutInnerLayout.setVisibility(View.GONE);
                    break;

                // Uses the boxed out-layout variant of the information block rather than the plain
                // one.
                case WeeklySpo2:
                    setChart(holder.chartLayout, componentItem.chartInfo);
                    setInformationOutLayout(holder.informationOutLayout, componentItem.information);
                    setOtherInformationLayout(holder.otherInformationLayout, componentItem.otherInformation);
                    setDetailListView(holder.detailListView, componentItem.detailItems, componentItem.handwritingContent);
                    holder.detailListView.setFocusable(false);
                    break;

                // Two stacked charts: chartInfo goes to the under chart and chartInfoUpper to the
                // upper one. Landscape hides the information block and detail list; portrait fills
                // the out layout, the two-value panel and the detail list.
                case DailySpo2:
                    setTwoChart(holder.chartLayout, componentItem.chartInfo, componentItem.chartInfoUpper);
                    if (componentItem.orientation == ComponentItem.ScreenOrientation.Landscape) {
                        holder.informationLayout.setVisibility(View.GONE);
                        holder.detailListView.setVisibility(View.GONE);
                    } else {
                        setInformationOutLayout(holder.informationOutLayout, componentItem.information);
                        setOtherInformationLayout(holder.otherInformationLayout, componentItem.otherInformation);
                        setDetailListView(holder.detailListView, componentItem.detailItems, componentItem.handwritingContent);
                        holder.detailListView.setFocusable(false);
                    }
                    break;

                // Swaps the standard chart for the bigger one and the normal inner container for
                // the LF/HF one; the detail items go to the LF/HF list, whose focusability this
                // branch leaves at the layout default.
                case LF_HF:
                    holder.chartLayout.setVisibility(View.GONE);
                    holder.biggerChartLayout.setVisibility(View.VISIBLE);
                    holder.biggerChartLayout.setContentDescription(mainActivity.getResources().getString(R.string.lfhf_chart_description));

                    setBiggerChart(holder.biggerChartLayout, componentItem.chartInfo);
                    linearLayoutLayoutInnerLayout.setVisibility(View.GONE);
                    lfHfLinearLayoutInnerLayout.setVisibility(View.VISIBLE);
                    setDetailListView(holder.lfHfDetailListView, componentItem.detailItems, componentItem.handwritingContent);
                    break;

                // mapInformation is dereferenced without a null check, so items of this type must
                // carry one; the route map section appears only when hasMap is true. The five
                // extra values are written into otherTwoInformationLayout through
                // setOtherThreeInformationLayout, which also makes that layout's extra rows and
                // dividers visible.
                case DailyExercise:
                    holder.componentTitleLayout.setVisibility(View.VISIBLE);
                    holder.componentTitle.setText(componentItem.componentTitle);
                    setChart(holder.chartLayout, componentItem.chartInfo);
                    setChartContentDescription(componentItem.dataType, holder.chartLayout);
                    if (componentItem.mapInformation.hasMap) {
                        setRouteMapLinearLayout(holder.routeMapLinearLayout, componentItem.mapInformation);
                    }
                    setInformationLayout(holder.informationLayout, componentItem.information);
                    setInformationLayoutContentDescription(componentItem.dataType, holder.informationLayout, componentItem.information);
                    setVerticalOtherInformationLayout(holder.verticalOtherInformationLayout, componentItem.verticalOtherInformation);
                    setOtherThreeInformationLayout(holder.otherTwoInformationLayout, componentItem.otherThreeInformation);
                    linearLayoutLayoutInnerLayout.setVisibility(View.GONE);

                    holder.componentTitleLayout.setContentDescription(String.format(mainActivity.getResources().getString(R.string.activity_title_description), componentItem.componentTitle));
                    // Each spoken value starts empty and is replaced below, either by the no-data
                    // string when the value is the placeholder or by value followed by unit.
                    String value1ContentDescription = "";
                    String value2ContentDescription = "";
                    String value3ContentDescription = "";
                    String value4ContentDescription = "";
                    String value5ContentDescription = "";

                    // The three vertical values are joined with their units as they are, with no
                    // placeholder check, so a "- -" value is passed into the description text
                    // unchanged.
                    holder.verticalOtherInformationLayout.setContentDescription(String.format(mainActivity.getResources().getString(R.string.activity_type_description), (componentItem.verticalOtherInformation.otherInformation1.value + componentItem.verticalOtherInformation.otherInformation1.unit), (componentItem.verticalOtherInformation.otherInformation2.value + componentItem.verticalOtherInformation.otherInformation2.unit), (componentItem.verticalOtherInformation.otherInformation3.value + componentItem.verticalOtherInformation.otherInformation3.unit)));
                    // Only an exact match with the "- -" placeholder counts as no data; any other
                    // text is read as value plus unit.
                    if (componentItem.otherThreeInformation.otherInformation1.value.equals("- -")) {
                        value1ContentDescription = mainActivity.getResources().getString(R.string.no_data_description);
                    } else {
                        value1ContentDescription = componentItem.otherThreeInformation.otherInformation1.value + componentItem.otherThreeInformation.otherInformation1.unit;
                    }
                    // The slash in this unit is spoken as the per string resource with a space on
                    // each side, so a unit like km/h becomes km, the per word, then h.
                    String tempUnit2 = componentItem.otherThreeInformation.otherInformation2.unit;
                    tempUnit2 = tempUnit2.replace("/", " " + mainActivity.getResources().getString(R.string.per) + " ");
                    if (componentItem.otherThreeInformation.otherInformation2.value.equals("- -")) {
                        value2ContentDescription = mainActivity.getResources().getString(R.string.no_data_description);
                    } else {
                        value2ContentDescription = componentItem.otherThreeInformation.otherInformation2.value + tempUnit2;
                    }
                    // Pace uses a different placeholder, "--:--". Otherwise the value must be two
                    // integers joined by a colon: "05:30" passes 5 and 30 to the pace format; a
                    // value with no colon or with non-digits would throw from split indexing or
                    // parseInt.
                    if (componentItem.otherThreeInformation.otherInformation3.value.equals("--:--")) {
                        value3ContentDescription = mainActivity.getResources().getString(R.string.no_data_description);
                    } else {
                        value3ContentDescription = String.format(mainActivity.getResources().getString(R.string.pace_unit_description), Integer.parseInt(componentItem.otherThreeInformation.otherInformation3.value.split(":")[0]), Integer.parseInt(componentItem.otherThreeInformation.otherInformation3.value.split(":")[1]));
                    }
                    if (componentItem.otherThreeInformation.otherInformation4.value.equals("- -")) {
                        value4ContentDescription = mainActivity.getResources().getString(R.string.no_data_description);
                    } else {
                        value4ContentDescription = componentItem.otherThreeInformation.otherInformation4.value + componentItem.otherThreeInformation.otherInformation4.unit;
                    }
                    if (componentItem.otherThreeInformation.otherInformation5.value.equals("- -")) {
                        value5ContentDescription = mainActivity.getResources().getString(R.string.no_data_description);
                    } else {
                        value5ContentDescription = componentItem.otherThreeInformation.otherInformation5.value + componentItem.otherThreeInformation.otherInformation5.unit;
                    }

                    // The five spoken values fill the detail format's placeholders in order one to
                    // five.
                    holder.otherTwoInformationLayout.setContentDescription(String.format(mainActivity.getResources().getString(R.string.activity_detail_description), value1ContentDescription, value2ContentDescription, value3ContentDescription, value4ContentDescription, value5ContentDescription));

                    break;

                // Weekly variant: three extra values from otherTwoInformation instead of five, the
                // detail list is shown, and the inner container stays visible.
                case WeeklyExercise:
                    setChart(holder.chartLayout, componentItem.chartInfo);
                    setChartContentDescription(componentItem.dataType, holder.chartLayout);
                    setInformationLayout(holder.informationLayout, componentItem.information);
                    setInformationLayoutContentDescription(componentItem.dataType, holder.informationLayout, componentItem.information);
                    setVerticalOtherInformationLayout(holder.verticalOtherInformationLayout, componentItem.verticalOtherInformation);
                    setOtherTwoInformationLayout(holder.otherTwoInformationLayout, componentItem.otherTwoInformation);
                    setDetailListView(holder.detailListView, componentItem.detailItems, componentItem.handwritingContent);
                    holder.detailListView.setFocusable(false);
                    holder.verticalOtherInformationLayout.setContentDescription(String.format(mainActivity.getResources().getString(R.string.activity_type_description), (componentItem.verticalOtherInformation.otherInformation1.value + componentItem.verticalOtherInformation.otherInformation1.unit), (componentItem.verticalOtherInformation.otherInformation2.value + componentItem.verticalOtherInformation.otherInformation2.unit), (componentItem.verticalOtherInformation.otherInformation3.value + componentItem.verticalOtherInformation.otherInformation3.unit)));

                    // Same defaults and placeholder rule as the daily branch, but all three values
                    // here use the "- -" placeholder.
                    String value1Description = "";
                    String value2Description = "";
                    String value3Description = "";
                    if (componentItem.otherTwoInformation.otherInformation1.value.equals("- -")) {
                        value1Description = mainActivity.getResources().getString(R.string.no_data_description);
                    } else {
                        value1Description = componentItem.otherTwoInformation.otherInformation1.value + componentItem.otherTwoInformation.otherInformation1.unit;
                    }
                    // Same slash-to-per rewrite as in the daily branch, applied to the second
                    // value's unit only.
                    String tempUnit = componentItem.otherTwoInformation.otherInformation2.unit;
                    tempUnit = tempUnit.replace("/", " " + mainActivity.getResources().getString(R.string.per) + " ");
                    if (componentItem.otherTwoInformation.otherInformation2.value.equals("- -")) {
                        value2Description = mainActivity.getResources().getString(R.string.no_data_description);
                    } else {
                        value2Description = componentItem.otherTwoInformation.otherInformation2.value + tempUnit;
                    }
                    if (componentItem.otherTwoInformation.otherInformation3.value.equals("- -")) {
                        value3Description = mainActivity.getResources().getString(R.string.no_data_description);
                    } else {
                        value3Description = componentItem.otherTwoInformation.otherInformation3.value + componentItem.otherTwoInformation.otherInformation3.unit;
                    }

                    // The three spoken values fill the weekly detail format in order.
                    holder.otherTwoInformationLayout.setContentDescription(String.format(mainActivity.getResources().getString(R.string.activity_weekly_detail_description), value1Description, value2Description, value3Description));
                    break;

                // ECG rows show a title bar with an arrow and the dedicated ECG chart; the
                // standard chart and the inner container are hidden so only the ECG trace and
                // title remain.
                case DailyEcg:
                    holder.componentTitleLayout.setVisibility(View.VISIBLE);
                    holder.componentTitle.setText(componentItem.componentTitle);
                    holder.componentArrow.setVisibility(View.VISIBLE);
                    holder.ecgChartLayout.setVisibility(View.VISIBLE);
                    holder.chartLayout.setVisibility(View.GONE);
                    linearLayoutLayoutInnerLayout.setVisibility(View.GONE);

                    setECGChart(holder.chartConstraintLayout, holder.ecgChartLayout, componentItem.ecgGraphContent, componentItem);
                    break;

                // HRV rows add the second information block, which setSecondInformationLayout may
                // hide depending on the paired watch model.
                case DailyHrv:
                    setChart(holder.chartLayout, componentItem.chartInfo);
                    setInformationLayout(holder.informationLayout, componentItem.information);
                    setSecondInformationLayout(holder.secondInformationLayout, componentItem.secondInformation);
                    setDetailListView(holder.detailListView, componentItem.detailItems, componentItem.handwritingContent);
                    holder.detailListView.setFocusable(false);
                    break;

                default:
                    break;
            }
        }

        // The returned view always carries the holder as its tag, whatever branch ran.
        return view;
    }

    /**
     * Groups the row's sub-views found in getView so the switch can pass them to the set* helpers;
     * it is attached to the row with setTag.
     */
    static class ViewHolder {
        // Chart
        ConstraintLayout chartConstraintLayout;
        ConstraintLayout chartLayout;

        CustomLineChartBase ecgChartLayout;
        ConstraintLayout biggerChartLayout;
        ConstraintLayout componentTitleLayout;
        TextView componentTitle;

        ImageView componentArrow;

        // Information
        ConstraintLayout informationOutLayout;
        ConstraintLayout informationLayout;
        ConstraintLayout secondInformationLayout;
        LinearLayout otherInformationLayout;
        LinearLayout otherTwoInformationLayout;
        LinearLayout otherThreeInformationLayout;
        ConstraintLayout verticalOtherInformationLayout;

        // Route map
        LinearLayout routeMapLinearLayout;

        // PTT
        ConstraintLayout PTTConstraintLayout;
        /**
         * Nested list views that show a ComponentItem's detail items inside the row;
         * detailListView is used by most types, lfHfDetailListView only by LF_HF.
         */
        InnerListView detailListView;
        InnerListView lfHfDetailListView;
    }

    /**
     * Appends to the shared list, which is also the caller's original list, then tells the
     * ListView to rebuild; a null argument throws from addAll before any change.
     */
    public void addList(ArrayList<ComponentItem> componentItems) {
        this.componentItems.addAll(componentItems);
        notifyDataSetChanged();
    }

    /**
     * Empties the list passed to the constructor, so the caller's list is emptied too, then tells
     * the ListView to redraw with no rows.
     */
    public void clear() {
        componentItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Maps the data type to a fixed chart description string; data types without a case leave the
     * description unchanged, and a null type throws from the switch. The Sleep case uses the sleep
     * description string without formatting, while the DailySleep branch formats the same string
     * with the title.
     */
    private void setChartContentDescription(ComponentItem.DataType dataType, ConstraintLayout chartLayout) {
        switch (dataType) {
            case PTT:
                chartLayout.setContentDescription(mainActivity.getResources().getString(R.string.ptt_chart_description));
                break;

            case HeartRate:
                chartLayout.setContentDescription(mainActivity.getResources().getString(R.string.heart_rate_chart_description));
                break;

            case O2:
                chartLayout.setContentDescription(mainActivity.getResources().getString(R.string.o2_chart_description));
                break;

            case Hrv:
                chartLayout.setContentDescription(mainActivity.getResources().getString(R.string.hrv_chart_description));
                break;

            case Step:
                chartLayout.setContentDescription(mainActivity.getResources().getString(R.string.step_chart_description));
                break;

            case Sleep:
                chartLayout.setContentDescription(mainActivity.getResources().getString(R.string.sleep_chart_description));
                break;

            // Daily and weekly blood glucose share one description, as do the two blood pressure
            // types below.
            case BG:
            case WeeklyBG:
                chartLayout.setContentDescription(mainActivity.getString(R.string.blood_glucose_chart_description));
                break;

            case BP:
            case WeeklyBP:
                chartLayout.setContentDescription(mainActivity.getString(R.string.blood_pressure_chart_description));
                break;

            // Daily and weekly exercise share one chart description.
            case Exercise:
            case WeeklyExercise:
                chartLayout.setContentDescription(mainActivity.getString(R.string.activity_chart_description));
                break;

            // All three weight ranges share one description.
            case WeeklyWeight:
            case MonthlyWeight:
            case YearlyWeight:
                chartLayout.setContentDescription(mainActivity.getString(R.string.weight_chart_description));
                break;
        }
    }

    /**
     * The map section is always made visible; the button's click action and description are set
     * only when a listener is present, so with a null listener the button shows but does nothing
     * when tapped.
     */
    private void setRouteMapLinearLayout(LinearLayout routeMapLinearLayout, ComponentItem.MapInformation mapInformation) {
        routeMapLinearLayout.setVisibility(View.VISIBLE);
        ConstraintLayout mapLayout = routeMapLinearLayout.findViewById(R.id.mapShowButton);
        if(mapInformation.listener!=null) {
            mapLayout.setOnClickListener(mapInformation.listener);
            mapLayout.setContentDescription(mainActivity.getResources().getString(R.string.activity_show_map_button_description));
        }
    }

    /**
     * Fills the main information block: title, value, unit and value colour. valueColor must be a
     * colour resource id, since it goes through getColor, which throws for an unknown id.
     * contentDescription must not be null; an empty one leaves the title's description as the
     * layout sets it.
     */
    private void setInformationLayout(ConstraintLayout informationLayout, ComponentItem.Information information) {
        informationLayout.setVisibility(View.VISIBLE);
        TextView informationTitle = informationLayout.findViewById(R.id.informationTitle);
        TextView informationValue = informationLayout.findViewById(R.id.informationValue);
        TextView informationUnit = informationLayout.findViewById(R.id.informationUnit);
        informationTitle.setText(information.title);
        informationValue.setText(information.value);
        if (!information.contentDescription.isEmpty()) {
            informationTitle.setContentDescription(information.contentDescription);
        }
        informationValue.setTextColor(mainActivity.getResources().getColor(information.valueColor));
        informationUnit.setText((information.unit));
    }

    /**
     * Builds the spoken text for the information block from the data type; types not listed leave
     * it unset.
     */
    private void setInformationLayoutContentDescription(ComponentItem.DataType dataType, ConstraintLayout informationLayout, ComponentItem.Information information) {
        switch (dataType) {
            case PTT:
                // The PTT value is expected as two parts split by a slash: "120/80" is spoken as
                // the prefix then "120 80". Only the exact "- -/- -" placeholder counts as no
                // data; a value without a slash would throw when indexing part one.
                if (!information.value.equals("- -/- -"))
                    informationLayout.setContentDescription(mainActivity.getResources().getString(R.string.ptt_avg_info_description) + information.value.split("/")[0] + " " + information.value.split("/")[1]);
                else {
                    informationLayout.setContentDescription(mainActivity.getResources().getString(R.string.ptt_avg_info_description) + mainActivity.getString(R.string.no_data_description));
                }
                break;
            // Sleep values are hours and minutes: "7:05" passes 7 and 5 to the hour-minute format
            // after the title. Only "- -:- -" is treated as no data; other non-numeric text throws
            // from parseInt.
            case Sleep:
                if (!information.value.equals("- -:- -")) {
                    informationLayout.setContentDescription(information.title + String.format(mainActivity.getString(R.string.hour_minute_time_format_description), Integer.parseInt(information.value.split(":")[0]), Integer.parseInt(information.value.split(":")[1])));
                } else {
                    informationLayout.setContentDescription(information.title + mainActivity.getString(R.string.no_data_description));
                }
                break;
            // The slash becomes a space and the unit is appended with no space added: "120/80"
            // with unit mmHg gives "120 80mmHg" in the average description.
            case BP:
                informationLayout.setContentDescription(String.format(mainActivity.getString(R.string.average_value_description), mainActivity.getString(R.string.hand_bp_title), information.value.replaceAll("/", " ") + information.unit));
                break;
            // Weekly glucose differs from the daily case only in using the weekly average format.
            case WeeklyBG:
                informationLayout.setContentDescription(String.format(mainActivity.getString(R.string.weekly_average_value_description), mainActivity.getString(R.string.toolbar_title_blood_glucose), information.value + information.unit));
                break;
            case WeeklyBP:
                informationLayout.setContentDescription(String.format(mainActivity.getString(R.string.weekly_average_value_description), mainActivity.getString(R.string.hand_bp_title), information.value.replaceAll("/", " ") + information.unit));
                break;
            case BG:
                informationLayout.setContentDescription(String.format(mainActivity.getString(R.string.average_value_description), mainActivity.getString(R.string.toolbar_title_blood_glucose), information.value + information.unit));
                break;

            // The exercise time is passed to the format as the raw value string, with no
            // placeholder check.
            case Exercise:
                informationLayout.setContentDescription(String.format(mainActivity.getResources().getString(R.string.activity_total_time_description), information.value));
                break;
            case WeeklyExercise:
                informationLayout.setContentDescription(String.format(mainActivity.getResources().getString(R.string.activity_weekly_average_time_description), information.value));
                break;
            // All three weight ranges use the daily average format with the weight title.
            case WeeklyWeight:
            case MonthlyWeight:
            case YearlyWeight:
                informationLayout.setContentDescription(String.format(mainActivity.getString(R.string.average_value_description), mainActivity.getString(R.string.toolbar_title_weight), information.value + information.unit));
                break;
        }

    }

    /**
     * Hides the block when the paired watch model id equals the one model compared here; otherwise
     * shows it with its title and click listener. The model id must not be null, since equals is
     * called on it. The title's content description is applied either way, even when the block is
     * hidden.
     */
    private void setSecondInformationLayout(ConstraintLayout secondInformationLayout, ComponentItem.Information secondInformation) {
        TextView secondInformationTitle = secondInformationLayout.findViewById(R.id.secondInformationTitle);
        ImageView secondInformationImageRight = secondInformationLayout.findViewById(R.id.secondInformationImageRight);
        if(userConfigs.getPairedWatchModelId().equals("HC-A04"))
            secondInformationLayout.setVisibility(View.GONE);
        else {
            secondInformationLayout.setVisibility(View.VISIBLE);
            secondInformationLayout.setOnClickListener(secondInformation.lfHfInfoListener);
            secondInformationTitle.setText(secondInformation.title);
        }


        if (!secondInformation.contentDescription.isEmpty()) {
            secondInformationTitle.setContentDescription(secondInformation.contentDescription);
        }
    }

    /**
     * Fills the out layout's nested title, value and unit, then restyles it: the outer layout gets
     * the list_bg background, the nested block loses its own background and takes a fixed height
     * from outinformation_height, and the first-line view is shown. Unlike setInformationLayout,
     * no content description is applied and the outer layout's visibility is left as it is.
     */
    private void setInformationOutLayout(ConstraintLayout informationOutLayout, ComponentItem.Information information) {
        TextView informationTitle = informationOutLayout.findViewById(R.id.informationTitle);
        TextView informationValue = informationOutLayout.findViewById(R.id.informationValue);
        TextView informationUnit = informationOutLayout.findViewById(R.id.informationUnit);
        ConstraintLayout informationLayout = informationOutLayout.findViewById(R.id.informationLayout);

        informationLayout.setVisibility(View.VISIBLE);
        View view = informationOutLayout.findViewById(R.id.informationOutLayout_firstLine);

        informationTitle.setText(information.title);
        informationValue.setText(information.value);
        informationValue.setTextColor(mainActivity.getResources().getColor(information.valueColor));
        informationOutLayout.setBackground(mainActivity.getResources().getDrawable(R.drawable.list_bg));
        // The height is changed on the live params object and then set back so the view requests a
        // new layout with the new height.
        ViewGroup.LayoutParams layoutParams = informationLayout.getLayoutParams();
        layoutParams.height = mainActivity.getResources().getDimensionPixelSize(R.dimen.outinformation_height);
        informationLayout.setLayoutParams(layoutParams);
        informationLayout.setBackground(null);
        view.setVisibility(View.VISIBLE);
        informationUnit.setText((information.unit));
    }

    /**
     * Two-slot panel: each slot gets title, value, value colour and unit. Icons are shown and set
     * only when isNeedImage is true; otherwise they keep the layout's default visibility.
     */
    private void setOtherInformationLayout(LinearLayout otherInformationLayout, ComponentItem.OtherInformation otherInformation) {
        otherInformationLayout.setVisibility(View.VISIBLE);
        ImageView image1 = otherInformationLayout.findViewById(R.id.image1);
        TextView title1 = otherInformationLayout.findViewById(R.id.title1);
        TextView value1 = otherInformationLayout.findViewById(R.id.value1);
        TextView unit1 = otherInformationLayout.findViewById(R.id.unit1);
        ImageView image2 = otherInformationLayout.findViewById(R.id.image2);
        TextView title2 = otherInformationLayout.findViewById(R.id.title2);
        TextView value2 = otherInformationLayout.findViewById(R.id.value2);
        TextView unit2 = otherInformationLayout.findViewById(R.id.unit2);

        title1.setText(otherInformation.otherInformation1.title);
        value1.setText(otherInformation.otherInformation1.value);
        value1.setTextColor(mainActivity.getResources().getColor(otherInformation.otherInformation1.valueColor));
        unit1.setText((otherInformation.otherInformation1.unit));

        title2.setText(otherInformation.otherInformation2.title);
        value2.setText(otherInformation.otherInformation2.value);
        value2.setTextColor(mainActivity.getResources().getColor(otherInformation.otherInformation2.valueColor));
        unit2.setText((otherInformation.otherInformation2.unit));

        // A slot's description is applied to its title only when non-empty; an empty one leaves
        // the layout default.
        if (!otherInformation.otherInformation1.contentDescription.isEmpty()) {
            title1.setContentDescription(otherInformation.otherInformation1.contentDescription);
        }
        if (!otherInformation.otherInformation2.contentDescription.isEmpty()) {
            title2.setContentDescription(otherInformation.otherInformation2.contentDescription);
        }

        if (otherInformation.isNeedImage) {
            image1.setVisibility(View.VISIBLE);
            image1.setImageResource(otherInformation.imageId1);
            image2.setVisibility(View.VISIBLE);
            image2.setImageResource(otherInformation.imageId2);
        }
    }

    /**
     * Three-slot panel with ids suffixed 21 to 23; same rules as the two-slot panel for colours,
     * descriptions and optional icons.
     */
    private void setOtherTwoInformationLayout(LinearLayout otherTwoInformationLayout, ComponentItem.OtherTwoInformation otherTwoInformation) {
        otherTwoInformationLayout.setVisibility(View.VISIBLE);
        ImageView image1 = otherTwoInformationLayout.findViewById(R.id.image21);
        TextView title1 = otherTwoInformationLayout.findViewById(R.id.title21);
        TextView value1 = otherTwoInformationLayout.findViewById(R.id.value21);
        TextView unit1 = otherTwoInformationLayout.findViewById(R.id.unit21);
        ImageView image2 = otherTwoInformationLayout.findViewById(R.id.image22);
        TextView title2 = otherTwoInformationLayout.findViewById(R.id.title22);
        TextView value2 = otherTwoInformationLayout.findViewById(R.id.value22);
        TextView unit2 = otherTwoInformationLayout.findViewById(R.id.unit22);
        ImageView image3 = otherTwoInformationLayout.findViewById(R.id.image23);
        TextView title3 = otherTwoInformationLayout.findViewById(R.id.title23);
        TextView value3 = otherTwoInformationLayout.findViewById(R.id.value23);
        TextView unit3 = otherTwoInformationLayout.findViewById(R.id.unit23);

        title1.setText(otherTwoInformation.otherInformation1.title);
        value1.setText(otherTwoInformation.otherInformation1.value);
        value1.setTextColor(mainActivity.getResources().getColor(otherTwoInformation.otherInformation1.valueColor));
        unit1.setText((otherTwoInformation.otherInformation1.unit));

        title2.setText(otherTwoInformation.otherInformation2.title);
        value2.setText(otherTwoInformation.otherInformation2.value);
        value2.setTextColor(mainActivity.getResources().getColor(otherTwoInformation.otherInformation2.valueColor));
        unit2.setText((otherTwoInformation.otherInformation2.unit));

        title3.setText(otherTwoInformation.otherInformation3.title);
        value3.setText(otherTwoInformation.otherInformation3.value);
        value3.setTextColor(mainActivity.getResources().getColor(otherTwoInformation.otherInformation3.valueColor));
        unit3.setText((otherTwoInformation.otherInformation3.unit));

        if (!otherTwoInformation.otherInformation1.contentDescription.isEmpty()) {
            title1.setContentDescription(otherTwoInformation.otherInformation1.contentDescription);
        }
        if (!otherTwoInformation.otherInformation2.contentDescription.isEmpty()) {
            title2.setContentDescription(otherTwoInformation.otherInformation2.contentDescription);
        }
        if (!otherTwoInformation.otherInformation3.contentDescription.isEmpty()) {
            title3.setContentDescription(otherTwoInformation.otherInformation3.contentDescription);
        }

        if (otherTwoInformation.isNeedImage) {
            image1.setVisibility(View.VISIBLE);
            image1.setImageResource(otherTwoInformation.imageId1);
            image2.setVisibility(View.VISIBLE);
            image2.setImageResource(otherTwoInformation.imageId2);
            image3.setVisibility(View.VISIBLE);
            image3.setImageResource(otherTwoInformation.imageId3);
        }
    }

    /**
     * Five-slot panel built on the three-slot layout it is given: slots one to three reuse the 21
     * to 23 ids, and slots four and five sit in additionLayout and additionLayout2, which are made
     * visible along with their dividers. No per-slot descriptions are set here; the DailyExercise
     * branch sets one combined description afterwards.
     */
    private void setOtherThreeInformationLayout(LinearLayout otherThreeInformationLayout, ComponentItem.OtherThreeInformation otherThreeInformation) {
        otherThreeInformationLayout.setVisibility(View.VISIBLE);
        View divider1 = otherThreeInformationLayout.findViewById(R.id.divider);
        divider1.setVisibility(View.VISIBLE);
        ConstraintLayout additionLayout = otherThreeInformationLayout.findViewById(R.id.additionLayout);
        additionLayout.setVisibility(View.VISIBLE);
        View divider2 = otherThreeInformationLayout.findViewById(R.id.divider5);
        divider2.setVisibility(View.VISIBLE);
        ConstraintLayout additionLayout2 = otherThreeInformationLayout.findViewById(R.id.additionLayout2);
        additionLayout2.setVisibility(View.VISIBLE);
        ImageView image1 = otherThreeInformationLayout.findViewById(R.id.image21);
        TextView title1 = otherThreeInformationLayout.findViewById(R.id.title21);
        TextView value1 = otherThreeInformationLayout.findViewById(R.id.value21);
        TextView unit1 = otherThreeInformationLayout.findViewById(R.id.unit21);
        ImageView image2 = otherThreeInformationLayout.findViewById(R.id.image22);
        TextView title2 = otherThreeInformationLayout.findViewById(R.id.title22);
        TextView value2 = otherThreeInformationLayout.findViewById(R.id.value22);
        TextView unit2 = otherThreeInformationLayout.findViewById(R.id.unit22);
        ImageView image3 = otherThreeInformationLayout.findViewById(R.id.image23);
        TextView title3 = otherThreeInformationLayout.findViewById(R.id.title23);
        TextView value3 = otherThreeInformationLayout.findViewById(R.id.value23);
        TextView unit3 = otherThreeInformationLayout.findViewById(R.id.unit23);
        // Slots four and five are looked up inside their own containers, not the whole panel.
        ImageView image4 = additionLayout.findViewById(R.id.image24);
        TextView title4 = additionLayout.findViewById(R.id.title24);
        TextView value4 = additionLayout.findViewById(R.id.value24);
        TextView unit4 = additionLayout.findViewById(R.id.unit24);
        ImageView image5 = additionLayout2.findViewById(R.id.image25);
        TextView title5 = additionLayout2.findViewById(R.id.title25);
        TextView value5 = additionLayout2.findViewById(R.id.value25);
        TextView unit5 = additionLayout2.findViewById(R.id.unit25);

        title1.setText(otherThreeInformation.otherInformation1.title);
        value1.setText(otherThreeInformation.otherInformation1.value);
        value1.setTextColor(mainActivity.getResources().getColor(otherThreeInformation.otherInformation1.valueColor));
        unit1.setText((otherThreeInformation.otherInformation1.unit));

        title2.setText(otherThreeInformation.otherInformation2.title);
        value2.setText(otherThreeInformation.otherInformation2.value);
        value2.setTextColor(mainActivity.getResources().getColor(otherThreeInformation.otherInformation2.valueColor));
        unit2.setText((otherThreeInformation.otherInformation2.unit));

        title3.setText(otherThreeInformation.otherInformation3.title);
        value3.setText(otherThreeInformation.otherInformation3.value);
        value3.setTextColor(mainActivity.getResources().getColor(otherThreeInformation.otherInformation3.valueColor));
        unit3.setText((otherThreeInformation.otherInformation3.unit));

        title4.setText(otherThreeInformation.otherInformation4.title);
        value4.setText(otherThreeInformation.otherInformation4.value);
        value4.setTextColor(mainActivity.getResources().getColor(otherThreeInformation.otherInformation4.valueColor));
        unit4.setText((otherThreeInformation.otherInformation4.unit));

        title5.setText(otherThreeInformation.otherInformation5.title);
        value5.setText(otherThreeInformation.otherInformation5.value);
        value5.setTextColor(mainActivity.getResources().getColor(otherThreeInformation.otherInformation5.valueColor));
        unit5.setText((otherThreeInformation.otherInformation5.unit));

        // All five icons are shown together when isNeedImage is true; there is no way to show only
        // some of them.
        if (otherThreeInformation.isNeedImage) {
            image1.setVisibility(View.VISIBLE);
            image1.setImageResource(otherThreeInformation.imageId1);
            image2.setVisibility(View.VISIBLE);
            image2.setImageResource(otherThreeInformation.imageId2);
            image3.setVisibility(View.VISIBLE);
            image3.setImageResource(otherThreeInformation.imageId3);
            image4.setVisibility(View.VISIBLE);
            image4.setImageResource(otherThreeInformation.imageId4);
            image5.setVisibility(View.VISIBLE);
            image5.setImageResource(otherThreeInformation.imageId5);
        }
    }

    /**
     * Three stacked rows, each with an icon, title and value; the icons are always set, with no
     * isNeedImage switch. A value equal to the "- -" placeholder gets the no-data description on
     * the value view, and any other value keeps the view's default description, since rows are
     * freshly inflated.
     */
    private void setVerticalOtherInformationLayout(ConstraintLayout verticalOtherInformationLayout, ComponentItem.VerticalOtherInformation verticalOtherInformation) {
        verticalOtherInformationLayout.setVisibility(View.VISIBLE);
        ImageView image1 = verticalOtherInformationLayout.findViewById(R.id.verticalImage1);
        TextView title1 = verticalOtherInformationLayout.findViewById(R.id.verticalTitle1);
        TextView value1 = verticalOtherInformationLayout.findViewById(R.id.verticalValue1);
        ImageView image2 = verticalOtherInformationLayout.findViewById(R.id.verticalImage2);
        TextView title2 = verticalOtherInformationLayout.findViewById(R.id.verticalTitle2);
        TextView value2 = verticalOtherInformationLayout.findViewById(R.id.verticalValue2);
        ImageView image3 = verticalOtherInformationLayout.findViewById(R.id.verticalImage3);
        TextView title3 = verticalOtherInformationLayout.findViewById(R.id.verticalTitle3);
        TextView value3 = verticalOtherInformationLayout.findViewById(R.id.verticalValue3);

        image1.setImageResource(verticalOtherInformation.imageId1);
        title1.setText(verticalOtherInformation.otherInformation1.title);
        value1.setText(verticalOtherInformation.otherInformation1.value);
        if (verticalOtherInformation.otherInformation1.value.equals("- -"))
            value1.setContentDescription(mainActivity.getResources().getString(R.string.no_data_description));

        image2.setImageResource(verticalOtherInformation.imageId2);
        title2.setText(verticalOtherInformation.otherInformation2.title);
        value2.setText(verticalOtherInformation.otherInformation2.value);
        if (verticalOtherInformation.otherInformation2.value.equals("- -"))
            value2.setContentDescription(mainActivity.getResources().getString(R.string.no_data_description));

        image3.setImageResource(verticalOtherInformation.imageId3);
        title3.setText(verticalOtherInformation.otherInformation3.title);
        value3.setText(verticalOtherInformation.otherInformation3.value);
        if (verticalOtherInformation.otherInformation3.value.equals("- -"))
            value3.setContentDescription(mainActivity.getResources().getString(R.string.no_data_description));
    }

    /**
     * Shows the PTT section, wires the info icon, and gives the inner list a new PTTGraphAdapter
     * that starts empty and then receives the records; the graph click listener is set on the
     * adapter before the records are added.
     */
    private void setPTTListView(ConstraintLayout PTTConstraintLayout, ComponentItem.PTTGraphContent PTTGraphContent) {
        PTTConstraintLayout.setVisibility(View.VISIBLE);
        UnscrollableListView PTTListView = PTTConstraintLayout.findViewById(R.id.PTTListView);
        ImageView ptt_info = PTTConstraintLayout.findViewById(R.id.ptt_info);
        ptt_info.setOnClickListener(PTTGraphContent.pttInfoListener);
        PTTGraphAdapter PTTGraphAdapter = new PTTGraphAdapter(mainActivity, new ArrayList<PTTRecord>());
        PTTListView.setAdapter(PTTGraphAdapter);
        PTTGraphAdapter.setOnPTTGraphClickListener(PTTGraphContent.listener);
        PTTGraphAdapter.addList(PTTGraphContent.PTTRecordData);
        PTTGraphAdapter.notifyDataSetChanged();
    }

    /**
     * Each call creates a new GeneralAdapter, so a row never shares detail adapters with another.
     * handwritingContent must not be null; the item click listener is attached only when
     * isHandwriting is true, so other detail lists ignore taps.
     */
    private void setDetailListView(ListView detailListView, ArrayList<GeneralItem> detailItems, ComponentItem.HandwritingContent handwritingContent) {
        GeneralAdapter generalAdapter = new GeneralAdapter(mainActivity, new ArrayList<GeneralItem>());
        detailListView.setAdapter(generalAdapter);
        generalAdapter.addList(detailItems);
        generalAdapter.notifyDataSetChanged();

        if (handwritingContent.isHandwriting)
            detailListView.setOnItemClickListener(handwritingContent.listener);
    }

    /**
     * Configures the row's single combined chart from chartInfo: touch, zoom and scaling are all
     * off, the x range and label count are forced, both axes get the supplied formatters, a custom
     * legend sits below the chart, and the right axis is hidden. The rotation icon is only ever
     * made visible here, never hidden, so it depends on the fresh layout hiding it by default.
     */
    private void setChart(ConstraintLayout chartLayout, ComponentItem.ChartInfo chartInfo) {
        CombinedChart combinedChart = chartLayout.findViewById(R.id.combineChart);
        TextView chartUnit = chartLayout.findViewById(R.id.chartUnit);
        // Screen rotation icon
        ImageView screenRotationIcono = chartLayout.findViewById(R.id.screen_rotation_icon);
        if (chartInfo.rotationIconEnable) {
            screenRotationIcono.setVisibility(View.VISIBLE);
        }
        chartUnit.setText(chartInfo.chartUnit);
        // Colour is ARGB: white with alpha 0xC8, 200 of 255, so the unit label is slightly
        // translucent.
        chartUnit.setTextColor(0xC8FFFFFF);
        CombinedData data = chartInfo.chartData;
        combinedChart.setDoubleTapToZoomEnabled(false);
        combinedChart.setScaleEnabled(false);
        combinedChart.setFocusable(false);
        combinedChart.setTouchEnabled(false);
        XAxis xAxis = combinedChart.getXAxis();
        xAxis.setAxisMaximum(chartInfo.xMax);
        xAxis.setAxisMinimum(chartInfo.xMin);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(mainActivity.getResources().getColor(R.color.white));
        // Dashed grid: 10-unit dashes, 10-unit gaps, phase 0; the left axis below uses the same
        // pattern.
        xAxis.enableGridDashedLine(10f, 10f, 0);
        // The true flag forces exactly labelCount evenly spaced labels between xMin and xMax, even
        // where the values are not round.
        xAxis.setLabelCount(chartInfo.labelCount, true);
        xAxis.setValueFormatter(chartInfo.formatter);

        Legend legend = combinedChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setTextColor(mainActivity.getResources().getColor(R.color.white));
        legend.setCustom(chartInfo.legendEntries);

        legend.setEnabled(true);
        legend.setWordWrapEnabled(true);

        combinedChart.getDescription().setEnabled(false);

        // -1 means no bound: the library's automatic range is kept, so a real bound of exactly -1
        // cannot be set through ChartInfo.
        if (chartInfo.yMin != -1f)
            combinedChart.getAxisLeft().setAxisMinimum(chartInfo.yMin);
        if (chartInfo.yMax != -1f)
            combinedChart.getAxisLeft().setAxisMaximum(chartInfo.yMax);
        combinedChart.getAxisLeft().setTextColor(mainActivity.getResources().getColor(R.color.white));
        combinedChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0);
        combinedChart.getAxisLeft().setValueFormatter(chartInfo.yAxisFormatter);

        combinedChart.getAxisRight().setEnabled(false);

        // Draw order is optional; when null the CombinedChart keeps its built-in layer order.
        if (chartInfo.chartOrder != null) {

            combinedChart.setDrawOrder(chartInfo.chartOrder);
        }

        combinedChart.setData(data);

        // The chart's own no-data text is blanked so that only the layout's two TextViews show a
        // message; they are shown when data is null or when isNoData finds every child data set
        // empty.
        combinedChart.setNoDataText("");
        if (data == null || isNoData(data)) {
            TextView noDataTextUnder = chartLayout.findViewById(R.id.noDataText);
            noDataTextUnder.setVisibility(View.VISIBLE);
            noDataTextUnder.setText(chartInfo.noDataText);

            TextView noDataDescriptionTextUnder = chartLayout.findViewById(R.id.noDataDescriptionText);
            noDataDescriptionTextUnder.setText(chartInfo.noDataDescription);
            noDataDescriptionTextUnder.setVisibility(View.VISIBLE);
        }

        // Extra space around the plot: 5 on top and 25 on the right, none on the left or bottom.
        combinedChart.setExtraOffsets(0f, 5f, 25f, 0f);
        // notifyDataSetChanged makes the chart recompute its ranges from the new data before
        // invalidate redraws it; skipping it could draw with stale bounds.
        combinedChart.notifyDataSetChanged();
        combinedChart.invalidate();

    }

    /**
     * Sizes the ECG chart to the screen width minus side margins at a 2.2 width-to-height ratio,
     * fixes label counts with custom axis renderers, and plots a slice of the record's samples.
     * When the record has no samples, the chart keeps its size and the ptt click listener but gets
     * no data, axis renderer or row click handler.
     */
    private void setECGChart(final ConstraintLayout chartLayout, final CustomLineChartBase ecgChart, final ComponentItem.ECGGraphContent ecgGraphContent, final ComponentItem componentItem) {
        // Ten density-independent pixels converted to pixels: at density 3 this is 30.
        float dpWidth = 10f * MainApplication.Companion.applicationContext().getResources().getDisplayMetrics().density;
        // Set margin of root view
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chartLayout.getLayoutParams();
        // Left and right margins are dpWidth pixels; the bottom margin is a raw 10 pixels, not
        // scaled by density.
        params.setMargins((int) dpWidth, 0, (int) dpWidth, 10);

        // Set width and height of chart based on screen width
        ViewGroup.LayoutParams chartParams = ecgChart.getLayoutParams();
        // Example: widthPixels 1080 at density 3 gives 1080 - 30 * 2 = 1020 wide, and the height
        // below is (int)(1020 / 2.2) = 463. The cast applies to dpWidth before doubling.
        chartParams.width = mainActivity.getResources().getDisplayMetrics().widthPixels - (int) dpWidth * 2;
        double ecgScale = 2.2;
        chartParams.height = (int) (chartParams.width / ecgScale);
        ecgChart.setLayoutParams(chartParams);

        // This listener is replaced further down when samples exist, because setOnClickListener
        // keeps only the last listener set.
        ecgChart.setOnClickListener(ecgGraphContent.pttClickListener);

        ecgChart.getDescription().setEnabled(false);
        ecgChart.setDoubleTapToZoomEnabled(false);
        ecgChart.setDrawBorders(false);
        ecgChart.setScaleEnabled(false);
        ecgChart.setBorderColor(mainActivity.getResources().getColor(R.color.deviceSepLine));
        // Zero viewport offsets let the plot area fill the whole view with no room for axis labels
        // around it.
        ecgChart.setViewPortOffsets(0f, 0f, 0f, 0f);

        Legend ecgLegend = ecgChart.getLegend();
        ecgLegend.setEnabled(false);

        XAxis ecgXAxis = ecgChart.getXAxis();
        // The forced label count and the count given to the custom x renderer are the same 111, so
        // the renderer and the axis agree on positions.
        ecgXAxis.setLabelCount(111, true);
        ecgChart.setXAxisRenderer(new CustomXAxisRenderLineChartForECG(ecgChart.getViewPortHandler(), ecgXAxis, ecgChart.getTransformer(YAxis.AxisDependency.LEFT), 111));

        // Kept in a final local so the click handlers below can capture the record.
        final PTTRecord pttRecord = ecgGraphContent.PTTRecordData;
        ArrayList<Entry> ecgEntries = new ArrayList<Entry>();

        if (pttRecord.mECGTestValue != null && pttRecord.mECGTestValue.size() > 0) {
            // Takes samples from index 450 up to 1500 (exclusive), at most 1050 points. With fewer
            // than 1500 samples it runs to the last one: 1200 samples give indices 450 to 1199,
            // which is 750 points. With 450 samples or fewer nothing is kept.
            List<Float> ecgSamples = pttRecord.mECGTestValue.subList(Math.min(450, pttRecord.mECGTestValue.size()), Math.min(pttRecord.mECGTestValue.size(), 1500));
            // X is the position within the slice, starting at 0, not the original sample index:
            // sample 450 plots at x = 0.
            for (int index = 0; index < ecgSamples.size(); index++) {
                ecgEntries.add(new Entry(index, ecgSamples.get(index)));
            }
            LineDataSet ecgSet = new LineDataSet(ecgEntries, "");
            ecgSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            ecgSet.setDrawValues(true);
            ecgSet.setHighlightEnabled(false);
            ecgSet.setDrawCircles(false);
            ecgSet.setColor(mainActivity.getResources().getColor(R.color.chartECGLineColor));

            LineData ecgLineData = new LineData(ecgSet);

            ecgChart.setData(ecgLineData);

            // Horizontal zoom factor is size × 4 / 1000 / 4.2: 1050 points give exactly 1.0, 750
            // points give about 0.714. The y scale stays 1, and the zoom centre is the pixel point
            // (0, 0).
            ecgChart.zoom(ecgEntries.size()* 4f/1000f/4.2f, 1,0,0);

            // Same pairing as the x axis: 51 forced labels and the same count passed to the custom
            // left-axis renderer.
            ecgChart.getAxisLeft().setLabelCount(51, true);
            ecgChart.setRendererLeftYAxis(new CustomYAxisRenderLineChartForECG(ecgChart.getViewPortHandler(), ecgChart.getAxis(YAxis.AxisDependency.LEFT), ecgChart.getTransformer(YAxis.AxisDependency.LEFT), 51));
            ecgChart.getAxisRight().setEnabled(false);

            // The container and the chart get the same handler, so a tap on either reports this
            // record; nothing happens when the item has no ECG listener set.
            chartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (componentItem.ecgComponentClickListener != null)
                        componentItem.ecgComponentClickListener.onECGComponentClick(pttRecord);
                }
            });
            ecgChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (componentItem.ecgComponentClickListener != null)
                        componentItem.ecgComponentClickListener.onECGComponentClick(pttRecord);
                }
            });
            ecgChart.notifyDataSetChanged();
            ecgChart.invalidate();
        }
    }

    /**
     * Variant of setChart for the LF/HF layout: it also writes the watch model text, turns grid
     * lines off on both axes, does not enable legend word wrap and shows no no-data labels;
     * ranges, formatters, the -1 bound rule and draw order work as in setChart.
     */
    private void setBiggerChart(ConstraintLayout biggerChartLayout, ComponentItem.ChartInfo chartInfo) {
        Log.d(TAG, "setBiggerChart: ");
        CombinedChart combinedChart = biggerChartLayout.findViewById(R.id.combineChartDuplicate);
        TextView chartUnit = biggerChartLayout.findViewById(R.id.bigChartUnit);
        TextView watchModel2View = biggerChartLayout.findViewById(R.id.watchModel2);
        chartUnit.setText(chartInfo.chartUnit);
        watchModel2View.setText(chartInfo.watchModel);
        CombinedData data = chartInfo.chartData;
        combinedChart.setDoubleTapToZoomEnabled(false);
        combinedChart.setScaleEnabled(false);
        combinedChart.setFocusable(false);
        combinedChart.setTouchEnabled(false);
        XAxis xAxis = combinedChart.getXAxis();
        xAxis.setAxisMaximum(chartInfo.xMax);
        xAxis.setAxisMinimum(chartInfo.xMin);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(mainActivity.getResources().getColor(R.color.white));
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(chartInfo.labelCount, true);
        xAxis.setValueFormatter(chartInfo.formatter);

        Legend legend = combinedChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setTextColor(mainActivity.getResources().getColor(R.color.white));

        legend.setCustom(chartInfo.legendEntries);
        legend.setEnabled(true);

        combinedChart.getDescription().setEnabled(false);

        if (chartInfo.yMin != -1f)
            combinedChart.getAxisLeft().setAxisMinimum(chartInfo.yMin);
        if (chartInfo.yMax != -1f)
            combinedChart.getAxisLeft().setAxisMaximum(chartInfo.yMax);
        combinedChart.getAxisLeft().setTextColor(mainActivity.getResources().getColor(R.color.white));
        combinedChart.getAxisLeft().setDrawGridLines(false);
        combinedChart.getAxisLeft().setValueFormatter(chartInfo.yAxisFormatter);

        combinedChart.getAxisRight().setEnabled(false);

        if (chartInfo.chartOrder != null) {

            combinedChart.setDrawOrder(chartInfo.chartOrder);
        }

        combinedChart.setData(data);

        combinedChart.setNoDataText("");
        if (data != null) {
            isNoData(data);
        }

        combinedChart.setExtraOffsets(0f, 5f, 25f, 0f);
        combinedChart.notifyDataSetChanged();
        combinedChart.invalidate();
    }

    /**
     * Places seven labels over the body harmony chart at fractions of its visible size. The work
     * is posted so it runs after the layout pass, when the chart's bounds and visible rectangle
     * are known; before that they are all zero.
     */
    private void setBodyHarmonyTextView(ConstraintLayout chartConstraintLayout) {
        final RelativeLayout bodyHarmonyChartLayout = chartConstraintLayout.findViewById(R.id.bodyHarmonyChartLayout);
        final TextView relaxResponseTextView = chartConstraintLayout.findViewById(R.id.relaxResponseTextView);
        final TextView lowSympatheticTextView = chartConstraintLayout.findViewById(R.id.lowSympatheticTextView);
        final TextView highEnergyTextView = chartConstraintLayout.findViewById(R.id.highEnergyTextView);
        final TextView optimalBalanceTextView = chartConstraintLayout.findViewById(R.id.optimalBalanceTextView);
        final TextView lowAutonomicTextView = chartConstraintLayout.findViewById(R.id.lowAutonomicTextView);
        final TextView vitalityResponseTextView = chartConstraintLayout.findViewById(R.id.vitalityResponseTextView);
        final TextView lowParasympatheticTextView = chartConstraintLayout.findViewById(R.id.lowParasympatheticTextView);

        bodyHarmonyChartLayout.post(new Runnable() {
            @Override
            public void run() {

                // These four bounds are only logged; the placement uses the visible rectangle
                // below.
                int marginStart = bodyHarmonyChartLayout.getLeft();
                int marginTop = bodyHarmonyChartLayout.getTop();
                int marginEnd = bodyHarmonyChartLayout.getRight();
                int marginBottom = bodyHarmonyChartLayout.getBottom();
                Log.d(TAG, "setBodyHarmonyTextView: marginStart = " + marginStart + " marginEnd = " + marginEnd + " marginTop = " + marginTop + " marginBottom = " + marginBottom);

                Rect visibleRect = new Rect();
                bodyHarmonyChartLayout.getLocalVisibleRect(visibleRect);
                Log.d(TAG, "setBodyHarmonyTextView: bodyHormonyChartLayout = " + visibleRect.left + " " + visibleRect.right + " " + visibleRect.top + " " + visibleRect.bottom);
                // Place each label at a fixed fraction of the visible chart area
                setLayout(relaxResponseTextView, (visibleRect.right) / 24, (visibleRect.bottom) / 4);
                setLayout(lowSympatheticTextView, (visibleRect.right) / 24, 4 * (visibleRect.bottom) / 5);
                // Multiplying before dividing keeps integer precision: with a visible right edge
                // of 960, 9 × 960 / 24 = 360, and with a bottom of 800, 800 / 8 = 100.
                setLayout(highEnergyTextView, 9 * (visibleRect.right) / 24, (visibleRect.bottom) / 8);
                setLayout(optimalBalanceTextView, 9 * (visibleRect.right) / 24, 7 * (visibleRect.bottom) / 16);
                setLayout(lowAutonomicTextView, 9 * (visibleRect.right) / 24, 4 * (visibleRect.bottom) / 5);
                setLayout(vitalityResponseTextView, 17 * (visibleRect.right) / 24, (visibleRect.bottom) / 4);
                setLayout(lowParasympatheticTextView, 16 * (visibleRect.right) / 24, 4 * (visibleRect.bottom) / 5);
            }
        });
    }

    /**
     * Gives v a left margin of deltaX and a top margin of deltaY, with right and bottom margins of
     * width + deltaX and height + deltaY. The new params are RelativeLayout params, so v must sit
     * in a RelativeLayout; only the width, height and these margins carry over.
     */
    public void setLayout(final View v, int deltaX, int deltaY) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        params.setMargins(deltaX, deltaY, params.width + deltaX, params.height + deltaY);
        v.setLayoutParams(new RelativeLayout.LayoutParams(params));
    }

    /**
     * Shared setup for the stacked charts: like setChart, but the legend sits below on the left at
     * text size 9, the left axis can be inverted, and the right axis is configurable. The caller
     * passes chartUnitRight only for the upper chart, and that choice decides which no-data
     * TextView is used.
     */
    private void setUpperAndUnderChart(ConstraintLayout chartLayout, ComponentItem.ChartInfo chartInfo, CombinedChart combinedChart, TextView chartUnit, TextView chartUnitRight) {
        chartUnit.setText(chartInfo.chartUnit);
        chartUnit.setTextColor(0xC8FFFFFF);

        // Only the upper chart has a right-hand unit label; the under chart passes null and skips
        // it.
        if (chartUnitRight != null) {
            chartUnitRight.setText(chartInfo.chartUnitRight);
            chartUnitRight.setTextColor(0xC8FFFFFF);
        }

        CombinedData data = chartInfo.chartData;
        combinedChart.setDoubleTapToZoomEnabled(false);
        combinedChart.setScaleEnabled(false);
        combinedChart.setFocusable(false);
        combinedChart.setTouchEnabled(false);
        XAxis xAxis = combinedChart.getXAxis();
        xAxis.setAxisMaximum(chartInfo.xMax);
        xAxis.setAxisMinimum(chartInfo.xMin);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(mainActivity.getResources().getColor(R.color.white));
        xAxis.enableGridDashedLine(10f, 10f, 0);
        xAxis.setLabelCount(chartInfo.labelCount, true);
        xAxis.setValueFormatter(chartInfo.formatter);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(mainActivity.getResources().getColor(R.color.white));

        Legend legend = combinedChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setTextColor(mainActivity.getResources().getColor(R.color.white));
        legend.setCustom(chartInfo.legendEntries);
        legend.setTextSize(9f);
        legend.setWordWrapEnabled(true);

        legend.setEnabled(true);

        combinedChart.getDescription().setEnabled(false);

        if (chartInfo.yMin != -1f)
            combinedChart.getAxisLeft().setAxisMinimum(chartInfo.yMin);
        if (chartInfo.yMax != -1f)
            combinedChart.getAxisLeft().setAxisMaximum(chartInfo.yMax);
        combinedChart.getAxisLeft().setTextColor(mainActivity.getResources().getColor(R.color.white));
        combinedChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0);
        // Both axes use the same forced yAxislabelCount, so their label positions line up.
        combinedChart.getAxisLeft().setLabelCount(chartInfo.yAxislabelCount, true);
        combinedChart.getAxisLeft().setValueFormatter(chartInfo.yAxisFormatter);
        // When yAxisLeftIsInvert is true, larger values are drawn lower, so this chart is drawn
        // upside down.
        combinedChart.getAxisLeft().setInverted(chartInfo.yAxisLeftIsInvert);

        // Right-axis bounds follow the same rule as the left axis: -1 leaves the automatic range.
        if(chartInfo.yMinRight != -1f)
            combinedChart.getAxisRight().setAxisMinimum(chartInfo.yMinRight);
        if(chartInfo.yMaxRight != -1f)
            combinedChart.getAxisRight().setAxisMaximum(chartInfo.yMaxRight);
        combinedChart.getAxisRight().setTextColor(mainActivity.getResources().getColor(R.color.white));
        combinedChart.getAxisRight().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        combinedChart.getAxisRight().setDrawGridLines(false);
        // The right axis is styled either way but drawn only when yAxisRightEnable is true.
        combinedChart.getAxisRight().setEnabled(chartInfo.yAxisRightEnable);
        combinedChart.getAxisRight().setLabelCount(chartInfo.yAxislabelCount, true);

        if (chartInfo.chartOrder != null) {
            combinedChart.setDrawOrder(chartInfo.chartOrder);
        }

        combinedChart.setData(data);
        combinedChart.setNoDataText("");
        // Both charts share chartLayout; only the no-data text of the empty chart is shown. The
        // upper chart is the one given a chartUnitRight.
        if (data == null || isNoData(data)) {
            TextView noDataText = chartLayout.findViewById(chartUnitRight != null ? R.id.noSpo2DataTextUpper : R.id.noSpo2DataTextUnder);
            noDataText.setText(chartInfo.noDataText);
            noDataText.setVisibility(View.VISIBLE);
        }

        // Right padding here is 10, smaller than the 25 used by setChart.
        combinedChart.setExtraOffsets(0f, 5f, 10f, 0f);
        combinedChart.notifyDataSetChanged();
        combinedChart.invalidate();
    }

    /**
     * Hides the single chart and shows the stacked pair: chartInfoOther drives the upper chart,
     * with the right-hand unit and the watch model text, and chartInfo drives the under chart.
     * Each call checks its own data, so either chart can show its no-data text on its own.
     */
    private void setTwoChart(ConstraintLayout chartLayout, ComponentItem.ChartInfo chartInfo, ComponentItem.ChartInfo chartInfoOther) {
        CombinedChart combinedChartUpper = chartLayout.findViewById(R.id.combineChartUpper);
        combinedChartUpper.setVisibility(View.VISIBLE);

        CombinedChart combinedChartUnder = chartLayout.findViewById(R.id.combineChartUnder);
        combinedChartUnder.setVisibility(View.VISIBLE);
        CombinedChart combinedChart = chartLayout.findViewById(R.id.combineChart);
        combinedChart.setVisibility(View.GONE);

        TextView chartUnit = chartLayout.findViewById(R.id.chartUnit);
        TextView chartUnitRight = chartLayout.findViewById(R.id.chartUnitRight);
        TextView chartUnitUnder = chartLayout.findViewById(R.id.chartUnitUnder);
        chartUnitUnder.setVisibility(View.VISIBLE);
        chartUnitRight.setVisibility(View.VISIBLE);
        TextView watchModel = chartLayout.findViewById(R.id.watchModel);
        watchModel.setText(chartInfoOther.watchModel);
        setUpperAndUnderChart(chartLayout, chartInfoOther, combinedChartUpper, chartUnit, chartUnitRight);
        setUpperAndUnderChart(chartLayout, chartInfo, combinedChartUnder, chartUnitUnder, null);
    }

    /**
     * True when no child data set has any entries, including when the combined data holds no
     * children at all. Example: an empty line set followed by a bar set with 3 entries returns
     * false at the second child.
     */
    private boolean isNoData(CombinedData combinedData) {
        for (int i = 0; i < combinedData.getAllData().size(); i++) {
            BarLineScatterCandleBubbleData childData = combinedData.getAllData().get(i);
            if (childData.getEntryCount() > 0)
                return false;
        }
        return true;
    }

    /**
     * Static, so it holds no reference to the adapter. It fetches an image with a GET request to a
     * fixed URL, logs the response message and code, and decodes the body into a Bitmap in the
     * background; any exception is logged and null is returned.
     */
    private static class LoadGoogleStaticMapAsyncTask extends AsyncTask<Object, Object, Object> {
        private LinearLayout layout;

        public LoadGoogleStaticMapAsyncTask(LinearLayout layout) {
            // The layout is stored at construction and is not read by the methods shown.
            this.layout = layout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url = new URL("https://maps.googleapis.com/maps/api/staticmap?center=Brooklyn+Bridge,New+York,NY&zoom=13&size=600x300&maptype=roadmap&markers=color:blue%7Clabel:S%7C40.702147,-74.015794&markers=color:green%7Clabel:G%7C40.711614,-74.012318&markers=color:red%7Clabel:C%7C40.718217,-73.998284&key=YOUR_API_KEY");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();

                Log.d(TAG, connection.getResponseMessage() + " " + connection.getResponseCode() + " ");
                connection.getContent();

                // BitmapFactory returns null when the stream is not a decodable image, so a null
                // result can mean either a bad body or a failure.
                return BitmapFactory.decodeStream(connection.getInputStream());
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Set on a ComponentItem as ecgComponentClickListener; called with the tapped row's PTTRecord
     * when the ECG container or chart is tapped.
     */
    public interface OnECGComponentClickListener {
        void onECGComponentClick(PTTRecord pttRecord);
    }
}
