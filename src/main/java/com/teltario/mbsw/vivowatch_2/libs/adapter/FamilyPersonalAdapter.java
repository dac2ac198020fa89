/*
 * Shows a family member's health summary rows: a time label, the watch model, heart rate, steps,
 * HRV, sleep time and blood pressure, with "- -" style placeholders for missing values. Rows are
 * recycled through a ViewHolder stored in each view's tag, so getView sets every visibility,
 * colour, text and listener anew on each call. Tapping the "more" text or the right-hand icon
 * opens SummaryActivity for that row's FamilyPersonal. setContentDescription then builds one
 * spoken summary of the row.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.FamilyPersonal;
import com.teltario.mbsw.vivowatch_2.matrix.SummaryActivity;

import java.util.ArrayList;

public class FamilyPersonalAdapter extends BaseAdapter {
    private static final String
            TAG = "FamilyPersonalAdapter";

    private Context
            mContext;

    private ArrayList<FamilyPersonal>
            mFamilyPersonalList = new ArrayList<>();

    /**
     * Caches the child views of one inflated row so a recycled convertView skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        ConstraintLayout familyPersonalTimeConstraintLayout;
        ConstraintLayout familyPersonalConstraintLayout;
        ConstraintLayout moreConstraintLayout;

        View line6;

        TextView familyPersonalTime;
        TextView watchModel;

        TextView heartRateValue;
        TextView stepValue;
        TextView hrvValue;
        TextView sleepValue;
        TextView pttValue;
        TextView moreTextView;

        ImageView iconRight;
    }

    public FamilyPersonalAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mFamilyPersonalList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void clear() {

        mFamilyPersonalList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces; call clear first to show only the new list.
     */
    public void addList(ArrayList<FamilyPersonal> familyPersonalList) {

        mFamilyPersonalList.addAll(familyPersonalList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        FamilyPersonal familyPersonal = mFamilyPersonalList.get(i);

        // Only a null convertView is inflated; otherwise the holder saved with setTag is read
        // back, so the tag must always hold a ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_family_personal, parent, false);

            viewHolder = new ViewHolder();

            //Get UI element by id
            viewHolder.familyPersonalTimeConstraintLayout   = convertView.findViewById(R.id.family_personal_time_constraint_layout);
            viewHolder.familyPersonalConstraintLayout       = convertView.findViewById(R.id.family_personal_constraint_layout);
            viewHolder.moreConstraintLayout                 = convertView.findViewById(R.id.more_constraint_layout);

            viewHolder.line6 = convertView.findViewById(R.id.line6);

            viewHolder.familyPersonalTime   = convertView.findViewById(R.id.family_personal_time);
            viewHolder.watchModel           = convertView.findViewById(R.id.watchModel);

            viewHolder.heartRateValue   = convertView.findViewById(R.id.family_personal_heartrate_value);
            viewHolder.stepValue        = convertView.findViewById(R.id.family_personal_step_value);
            viewHolder.hrvValue         = convertView.findViewById(R.id.family_personal_hrv_value);
            viewHolder.sleepValue       = convertView.findViewById(R.id.family_personal_sleep_value);
            viewHolder.pttValue         = convertView.findViewById(R.id.family_personal_ptt_value);
            viewHolder.moreTextView     = convertView.findViewById(R.id.more_textview);

            viewHolder.iconRight = convertView.findViewById(R.id.icon_right);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row whose time text equals the past-seven-days-average string is styled as a
        // summary, with a different time background and no "more" row or line6. Both branches set
        // all three properties because a recycled view may still carry the other style. mTime must
        // not be null here.
        if (familyPersonal.mTime.equals(mContext.getString(R.string.past_seven_days_average))) {
            viewHolder.familyPersonalTimeConstraintLayout.setBackgroundColor(
                    ContextCompat.getColor(mContext, R.color.family_personal_time_adapter));

            viewHolder.moreConstraintLayout.setVisibility(View.GONE);

            viewHolder.line6.setVisibility(View.GONE);
        }
        else {
            viewHolder.familyPersonalTimeConstraintLayout.setBackgroundColor(
                    ContextCompat.getColor(mContext, R.color.family_personal_time));

            viewHolder.moreConstraintLayout.setVisibility(View.VISIBLE);

            viewHolder.line6.setVisibility(View.VISIBLE);
        }

        viewHolder.watchModel.setText(familyPersonal.mWatchModel);

        viewHolder.familyPersonalTime.setText(familyPersonal.mTime);

        // A count of zero or below shows "- -" instead of a number.
        if (familyPersonal.mHeartRateAvg > 0) {
            viewHolder.heartRateValue.setText(String.valueOf(familyPersonal.mHeartRateAvg));
        }
        else {
            viewHolder.heartRateValue.setText("- -");
        }

        if (familyPersonal.mStep > 0) {
            viewHolder.stepValue.setText(String.valueOf(familyPersonal.mStep));
        }
        else {
            viewHolder.stepValue.setText("- -");
        }

        if (familyPersonal.mHrvAvg > 0) {
            viewHolder.hrvValue.setText(String.valueOf(familyPersonal.mHrvAvg));
        }
        else {
            viewHolder.hrvValue.setText("- -");
        }

        // Sleep time is already text; an empty string shows the "- -:- -" placeholder, and a null
        // would throw here.
        if (!familyPersonal.mSleepTime.equals("")) {
            viewHolder.sleepValue.setText(familyPersonal.mSleepTime);
        }
        else {
            viewHolder.sleepValue.setText("- -:- -");
        }

        // Blood pressure needs both values above zero: 120 and 80 give "120/80", while 120 and 0
        // give "- -/- -".
        if (familyPersonal.mSystolicAvg > 0 && familyPersonal.mDiastolicAvg > 0) {
            viewHolder.pttValue.setText(familyPersonal.mSystolicAvg + "/" + familyPersonal.mDiastolicAvg);
        }
        else {
            viewHolder.pttValue.setText("- -/- -");
        }

        //點擊 more文字 來觸發summary頁面
        viewHolder.moreTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Listeners are replaced on each call, so a recycled row opens the summary for the
                // item now bound to it. Type 2 and the personal_data extra go to SummaryActivity,
                // and FamilyPersonal must be Serializable or Parcelable for this putExtra overload
                // to compile.
                Intent intent = new Intent(v.getContext(), SummaryActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("personal_data", familyPersonal);
                mContext.startActivity(intent);
            }
        });

        //點擊 icon 來觸發summary頁面
        viewHolder.iconRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same launch as the "more" text, so the icon and the text lead to one target.
                Intent intent = new Intent(v.getContext(), SummaryActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("personal_data", familyPersonal);
                mContext.startActivity(intent);
            }
        });

        setContentDescription(viewHolder, familyPersonal);

        return convertView;
    }

    /**
     * Fills one formatted string with label-value pairs. Zero heart rate, HRV, blood pressure and
     * step values become empty strings, so a step count of 0 is read as the label alone. Sleep
     * time and the time label are used as they are.
     */
    void setContentDescription(ViewHolder viewHolder, FamilyPersonal familyPersonal) {

        viewHolder.moreConstraintLayout.setContentDescription(mContext.getString(R.string.family_share_more_button_description));
        
        viewHolder.familyPersonalConstraintLayout.setContentDescription(String.format(mContext.getString(R.string.family_share_contact_health_information_description),
                        mContext.getString(R.string.toolbar_title_heart_rate) + ", " + (familyPersonal.mHeartRateAvg == 0 ? "" : familyPersonal.mHeartRateAvg) + mContext.getString(R.string.record_unit_bpm) + ", " +
                        mContext.getString(R.string.toolbar_title_hrv) + ", " + (familyPersonal.mHrvAvg == 0 ? "" : familyPersonal.mHrvAvg) + ", " +
                        mContext.getString(R.string.toolbar_title_blood_pressure) + ", " + (familyPersonal.mSystolicAvg == 0 ? "" : familyPersonal.mSystolicAvg) + " " + (familyPersonal.mDiastolicAvg == 0 ? "" : familyPersonal.mDiastolicAvg) + ", " +
                        mContext.getString(R.string.toolbar_title_Step) + ", " + (familyPersonal.mStep == 0 ? "" : familyPersonal.mStep) + ", " +
                        mContext.getString(R.string.toolbar_title_sleep) + ", " + familyPersonal.mSleepTime + ", "
                        + familyPersonal.mTime));
    }
}
