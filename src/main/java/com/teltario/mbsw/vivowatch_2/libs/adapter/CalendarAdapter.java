/*
 * Renders one grid cell per day of a month. It marks period days, predicted period days, the
 * fertile window and ovulation, plus the selected cell and one highlighted day. It holds five
 * parallel string lists indexed by cell position: day numbers, where "" is a blank cell, and flag
 * lists, where "1" marks a day ("2" also counts for the fertile window). getView sets mCalendar's
 * day of month from each cell's number before formatting its description, so the calendar must
 * hold the month and year being shown. The lists belong to the caller and are changed in place by
 * clear and addList.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
    private static final String TAG = CalendarAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Day labels. Their count sets the cell count, and every flag list that is not empty must be
     * at least this long.
     */
    private ArrayList<String> mText;
    private ArrayList<String> mPhsysiologicalText;
    private ArrayList<String> mFuturePhsysiologicalText;
    private ArrayList<String> mOvulationText;
    private ArrayList<String> mOvulationRangeText;
    private Calendar mCalendar;
    /**
     * -1 matches no position, so no cell starts out selected.
     */
    private int mClickPosition = -1;
    /**
     * -1 matches no day, so no cell gets the white border until setDay is called. clear resets it
     * to -1.
     */
    private int mDay = -1;
    /**
     * Formats mCalendar's date in year/month/day order for every content description.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    public CalendarAdapter(Context context, ArrayList<String> dayList, ArrayList<String> physiologicalList, ArrayList<String> futurePhysiologicalList,
                           ArrayList<String> ovulationList, ArrayList<String> ovulationRangeList) {
        // Defaults to the current time. getView overwrites the day of month for each cell, but the
        // year and month stay as set here unless setCalendar replaces them.
        this.mCalendar = Calendar.getInstance();
        this.mContext = context;
        this.mText = dayList;
        this.mPhsysiologicalText = physiologicalList;
        this.mFuturePhsysiologicalText = futurePhysiologicalList;
        this.mOvulationText = ovulationList;
        this.mOvulationRangeText = ovulationRangeList;
    }

    @Override
    public int getCount() {
        return mText.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * clear data
     */
    public void clear() {
        // These are the caller's own lists, so clearing them empties them for the caller as well.
        mText.clear();
        mPhsysiologicalText.clear();
        mFuturePhsysiologicalText.clear();
        mOvulationText.clear();
        mOvulationRangeText.clear();
        mDay = -1;
        notifyDataSetChanged();
    }

    /**
     * add list
     */
    public void addList(ArrayList<String> dayList, ArrayList<String> physiologicalList, ArrayList<String> futurePhysiologicalList, ArrayList<String> ovulationList, ArrayList<String> ovulationRangeList) {
        // All five lists must grow together to keep their indices aligned. A flag list can stay
        // empty to turn its marking off.
        mText.addAll(dayList);
        mPhsysiologicalText.addAll(physiologicalList);
        mFuturePhsysiologicalText.addAll(futurePhysiologicalList);
        mOvulationText.addAll(ovulationList);
        mOvulationRangeText.addAll(ovulationRangeList);
        notifyDataSetChanged();
    }

    /**
     * current position selection
     */
    public void setSeclection(int position) {
        Log.d(TAG, "setSeclection: ");
        // Does not call notifyDataSetChanged, so the highlight appears only on the next redraw.
        this.mClickPosition = position;
    }

    public void setDay(int day) {
        Log.d(TAG, "setDay: ");
        this.mDay = day;
    }

    /**
     * current time
     */
    public void setCalendar(Calendar calendar) {
        // Keeps the given instance itself, and getView then changes its day of month.
        mCalendar = calendar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each cell starts from a freshly inflated layout with no state
        // left from another position.
        final View inflate = LayoutInflater.from(mContext).inflate(R.layout.adapter_calendar, parent, false);
        ConstraintLayout calendar = inflate.findViewById(R.id.calendar_constraint_layout);
        TextView date = inflate.findViewById(R.id.grid_text);
        ImageView image = inflate.findViewById(R.id.grid_image);
        View bottomDate = inflate.findViewById(R.id.grid_bottom_view);
        View line1 = inflate.findViewById(R.id.grid_top_line);
        View line2 = inflate.findViewById(R.id.grid_left_line);
        View line3 = inflate.findViewById(R.id.grid_right_line);
        View line4 = inflate.findViewById(R.id.grid_bottom_line);

        date.setText(mText.get(position));

        if (!mText.get(position).equals("")) {
            // Moves mCalendar to this day so the descriptions below use its date. A label that is
            // not numeric would throw NumberFormatException.
            mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(mText.get(position)));
        } else {
            // A blank padding cell gets an empty description, and mCalendar keeps the day from the
            // previous cell.
            calendar.setContentDescription("");
        }

        // An empty list turns this marking off, and a list that is not empty must cover every
        // position.
        if (mPhsysiologicalText.size() > 0 && mPhsysiologicalText.get(position).equals("1")) {
            calendar.setBackgroundColor(mContext.getResources().getColor(R.color.physiological_time_progressbar));
            calendar.setContentDescription(String.format(mContext.getString(R.string.calendar_view_description)
                    , mDateFormat.format(mCalendar.getTime())
                    , String.format(mContext.getString(R.string.chance_of_getting_pregnant_description),
                            mContext.getString(R.string.chance_of_getting_pregnant_high_low_description))));
        }

        // Both branches set the same text, so every numbered cell gets a description even without
        // markers. The checks after this can overwrite it.
        if (mFuturePhsysiologicalText.size() > 0 && mFuturePhsysiologicalText.get(position).equals("1")) {
            bottomDate.setVisibility(View.VISIBLE);
            calendar.setContentDescription(String.format(mContext.getString(R.string.calendar_view_description)
                    , mDateFormat.format(mCalendar.getTime())
                    , String.format(mContext.getString(R.string.chance_of_getting_pregnant_description),
                            mContext.getString(R.string.chance_of_getting_pregnant_high_low_description))));
        } else {
            bottomDate.setVisibility(View.GONE);
            if (!mText.get(position).equals("")) {
                calendar.setContentDescription(String.format(mContext.getString(R.string.calendar_view_description)
                        , mDateFormat.format(mCalendar.getTime())
                        , String.format(mContext.getString(R.string.chance_of_getting_pregnant_description),
                                mContext.getString(R.string.chance_of_getting_pregnant_high_low_description))));
            }
        }

        // Values 1 and 2 both mean fertile window. Ovulation is checked afterwards, so on a day
        // with both flags the ovulation icon and text win.
        if (mOvulationRangeText.size() > 0 && (mOvulationRangeText.get(position).equals("1")
                || mOvulationRangeText.get(position).equals("2"))) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.asus_vivowatch_icon_fertility_window);
            calendar.setContentDescription(String.format(mContext.getString(R.string.calendar_view_description)
                    , mDateFormat.format(mCalendar.getTime())
                    , String.format(mContext.getString(R.string.chance_of_getting_pregnant_description),
                            mContext.getString(R.string.chance_of_getting_pregnant_high_middle_description))));
        }

        if (mOvulationText.size() > 0 && mOvulationText.get(position).equals("1")) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.asus_vivowatch_icon_ovulation);
            calendar.setContentDescription(String.format(mContext.getString(R.string.calendar_view_description)
                    , mDateFormat.format(mCalendar.getTime())
                    , String.format(mContext.getString(R.string.chance_of_getting_pregnant_description),
                            mContext.getString(R.string.chance_of_getting_pregnant_high_description))));
        }

        // The selection color is applied after the period color, so it overrides it.
        if (mClickPosition == position) {
            calendar.setBackgroundColor(mContext.getResources().getColor(R.color.purple));
        }

        // The blank check comes first, so Integer.parseInt is never called on an empty label.
        if (!mText.get(position).equals("") && mDay == Integer.parseInt(mText.get(position))) {
            ViewGroup.LayoutParams params = line1.getLayoutParams();
            // Top and bottom lines take this size as height, and left and right lines take it as
            // width. With all four turned white, this draws a border around the cell.
            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.adapter_selected);
            line1.setLayoutParams(params);
            line1.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            ViewGroup.LayoutParams params2 = line4.getLayoutParams();
            params2.height = mContext.getResources().getDimensionPixelSize(R.dimen.adapter_selected);
            line4.setLayoutParams(params2);
            line4.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            ViewGroup.LayoutParams params3 = line2.getLayoutParams();
            params3.width = mContext.getResources().getDimensionPixelSize(R.dimen.adapter_selected);
            line2.setLayoutParams(params3);
            line2.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            ViewGroup.LayoutParams params4 = line3.getLayoutParams();
            params4.width = mContext.getResources().getDimensionPixelSize(R.dimen.adapter_selected);
            line3.setLayoutParams(params4);
            line3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        return inflate;
    }

}
