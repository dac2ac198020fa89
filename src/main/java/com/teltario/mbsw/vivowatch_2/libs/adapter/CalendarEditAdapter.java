/*
 * Fills a one-month day grid whose non-empty cells can be ticked or unticked, and collects the
 * ticked day strings. A caller clears the grid, then hands over the cell texts, the month
 * Calendar, the already-ticked days and an upper-limit Calendar through addList. getView draws
 * each cell from those values and hides the tick icons on blank cells and on days after the limit.
 * Clicks on the icons edit mNewExistDayList, which the caller reads back through
 * getNewExistDayList.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter;

import android.content.Context;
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
import java.util.Iterator;
import java.util.Locale;

public class CalendarEditAdapter extends BaseAdapter {

    private static final String TAG = "CalendarEditAdapter";

    private Context
        mContext;

    /**
     * mText holds one string per grid cell: an empty string for a blank cell, or a day number such
     * as "7" that getView parses with Integer.parseInt.
     */
    private ArrayList<String>
        mText,
        mExistDayList,
        mNewExistDayList = new ArrayList<>();

    /**
     * mCalendar stays null until addList runs, and getView reads it on every call, so addList must
     * come before the first draw; mBiggestCalendar marks the last day that may be ticked.
     */
    private Calendar
        mCalendar,
        mBiggestCalendar = Calendar.getInstance();

    private SimpleDateFormat
        mDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());


    public CalendarEditAdapter (Context context, ArrayList<String> text) {
        mContext = context;
        mText = text;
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
     * mNewExistDayList is cleared only when mExistDayList is non-null; after addList both fields
     * refer to the same list, so this empties the list the caller passed in.
     */
    public void clear(){
        mText.clear();

        if(mExistDayList != null)
            mExistDayList.clear();
        if(mExistDayList != null)
            mNewExistDayList.clear();

        notifyDataSetChanged();
    }

    /**
     * Both day-list fields are set to the same list object, so ticks and unticks made in getView
     * change the caller's existDayList and the icons drawn on the next refresh; the Calendar
     * objects are kept by reference as well.
     */
    public void addList(ArrayList<String> list, Calendar calendar, ArrayList<String> existDayList, Calendar biggestCalendar) {
        mText.addAll(list);
        mCalendar = calendar;
        mExistDayList = existDayList;
        mNewExistDayList = existDayList;
        mBiggestCalendar = biggestCalendar;
        notifyDataSetChanged();
    }

    public ArrayList<String> getNewExistDayList(){
        return this.mNewExistDayList;
    }

    public Calendar getCalendar(){
        return mCalendar;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so each cell starts
        // from the layout's own icon state.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_calendar_edit, parent, false);
        ConstraintLayout imageConstraintLayout    = convertView.findViewById(R.id.constraint_layout);
        TextView gridTextView               = convertView.findViewById(R.id.grid_text);
        final ImageView imageViewUnChecked  = convertView.findViewById(R.id.grid_imageview_unchecked);
        final ImageView imageViewChecked    = convertView.findViewById(R.id.grid_imageview_checked);

        imageViewUnChecked.setContentDescription(" ");
        imageViewChecked.setContentDescription(" ");

        gridTextView.setText(mText.get(position));

        // Blank cells pad the grid; they get no icons and an empty spoken description.
        if(mText.get(position).equals("")){
            imageViewUnChecked.setVisibility(View.GONE);
            imageViewChecked.setVisibility(View.GONE);
            convertView.setContentDescription("");

        } else {
            // Moves the shared mCalendar to this cell's day so the spoken description reads a full
            // year/month/day; mCalendar keeps the day of the last drawn cell, which getCalendar
            // then returns.
            mCalendar.set(Calendar.DATE , Integer.parseInt(mText.get(position)));
            convertView.setContentDescription(String.format(mContext.getString(R.string.select_date_description), mDateFormat.format(mCalendar.getTime())));
        }

        // Matching is by exact string, so "5" matches a stored "5" but not "05".
        if(mExistDayList != null){
            for(int i = 0; i < mExistDayList.size(); i++){

                if(mText.get(position).equals(mExistDayList.get(i))){
                    imageViewUnChecked.setVisibility(View.GONE);
                    imageViewChecked.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        int year = mBiggestCalendar.get(Calendar.YEAR);
        int month = mBiggestCalendar.get(Calendar.MONTH) + 1;

        int day = mBiggestCalendar.get(Calendar.DATE);

        // Calendar.MONTH is zero-based, hence the +1 on both months before they are compared.
        int calendarYear = mCalendar.get(Calendar.YEAR);
        int calendarMonth = mCalendar.get(Calendar.MONTH) + 1;

        //Not allow choose future month
        if(calendarYear > year || (calendarYear == year && calendarMonth > month)){
            imageViewUnChecked.setVisibility(View.GONE);
            imageViewChecked.setVisibility(View.GONE);
        }
        else if(calendarYear >= year && calendarMonth >= month && !mText.get(position).equals("")){

            // Reached only when the grid shows the same year and month as mBiggestCalendar,
            // because later months were caught above; with a limit day of 20, cell "21" loses both
            // icons while "20" keeps them.
            if(Integer.parseInt(mText.get(position)) > day){
                imageViewUnChecked.setVisibility(View.GONE);
                imageViewChecked.setVisibility(View.GONE);
            }
        }

        imageViewUnChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The day is added only if no equal string is stored yet, so repeated clicks never
                // create duplicates.
                imageViewUnChecked.setVisibility(View.GONE);
                imageViewChecked.setVisibility(View.VISIBLE);

                boolean isNew = true;

                for(int i = 0 ; i < mNewExistDayList.size(); i++){

                    String savedDay = mNewExistDayList.get(i);

                    if(mText.get(position).equals(savedDay)){
                        isNew = false;
                        break;
                    }
                }

                if(isNew)
                    mNewExistDayList.add(mText.get(position));
            }
        });

        imageViewChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removal goes through the iterator, which deletes every entry equal to this day
                // without a ConcurrentModificationException.
                imageViewUnChecked.setVisibility(View.VISIBLE);
                imageViewChecked.setVisibility(View.GONE);

                Iterator it = mNewExistDayList.iterator();

                while (it.hasNext()) {

                    String savedDay = (String) it.next();

                    if(mText.get(position).equals(savedDay)){

                        it.remove();
                    }
                }
            }
        });

        return convertView;
    }
}
