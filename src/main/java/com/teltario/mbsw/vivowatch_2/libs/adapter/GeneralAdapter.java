/*
 * Turns a list of GeneralItem rows into list views. getView inflates row_general_item for each
 * position and looks up all its child views into a ViewHolder. A switch on the item's OperatorType
 * then decides which of those views are shown and what text and colors they get. For some types it
 * also sets the row's background, height or accessibility text. The item list is the same object
 * the caller passed in, so clear and addList change it in place and then call notifyDataSetChanged
 * so the list redraws. Color, string and dimension ids stored in items are resolved through the
 * activity given at construction.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;

import java.util.ArrayList;

public class GeneralAdapter extends BaseAdapter {

    /**
     * Used for the layout inflater and to resolve color, string and dimension resources.
     */
    private Activity mActivity;
    /**
     * Not copied: this is the caller's own list, so clear and addList change the caller's list
     * too.
     */
    private ArrayList<GeneralItem> mItems;

    /**
     * Bundles the row's child views found by id. A fresh holder is built in each getView call and
     * is not stored on the row, so it lives only for that call.
     */
    static class ViewHolder {
        ImageView circle;
        TextView title;
        TextView summary_title;
        TextView description;
        TextView message;
        TextView unit;
        TextView information;
        TextView information_unit;
        TextView summaryinformation;
        TextView summaryDetailTitle;
        TextView titlePTTIndex;
        TextView titleHeartRate;
        TextView titleTime;
        TextView titleMbar;
        TextView titleAltitude;
        TextView titleTime2;
        TextView mbarValue;
        TextView altitudeValue;
        ConstraintLayout layoutGeneralItem;
        View divider;
    }

    public GeneralAdapter(Activity context, ArrayList<GeneralItem> items) {
        mActivity = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Returns the item's mId widened to long, not the position. Two items with the same mId give
     * the same id.
     */
    @Override
    public long getItemId(int position) {
        return mItems.get(position).mId;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Builds a new row on every call and does not use convertView, so nothing set on an earlier
     * row carries over. Views that the chosen case does not touch keep the state the layout file
     * gives them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position outside 0..getCount()-1 makes ArrayList.get throw IndexOutOfBoundsException.
        final GeneralItem item = mItems.get(position);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the list view adds the row itself. The parent is passed
        // only so the root's layout params are created, which the SummaryTitle case later edits.
        View rowView = inflater.inflate(R.layout.row_general_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.layoutGeneralItem = rowView.findViewById(R.id.linear_layout_general_item);
        // Default accessibility text for the whole row. The NoTitle and Summary cases may
        // overwrite it below. It is null for items built by a constructor that does not set it.
        holder.layoutGeneralItem.setContentDescription(item.mLayoutContentDescription);
        holder.circle = rowView.findViewById(R.id.circle);
        holder.title = rowView.findViewById(R.id.title);
        holder.summaryDetailTitle = rowView.findViewById(R.id.summary_detail_title);
        holder.summary_title = rowView.findViewById(R.id.summary_title);
        holder.description = rowView.findViewById(R.id.description);
        holder.message = rowView.findViewById(R.id.message);
        holder.unit = rowView.findViewById(R.id.unit);
        holder.information = rowView.findViewById(R.id.information);
        holder.information_unit = rowView.findViewById(R.id.information_unit);
        holder.summaryinformation = rowView.findViewById(R.id.summary_information);
        holder.titlePTTIndex = rowView.findViewById(R.id.title_pttindex);
        holder.titleHeartRate = rowView.findViewById(R.id.title_heartrate);
        holder.titleTime = rowView.findViewById(R.id.title_time);
        holder.titleMbar = rowView.findViewById(R.id.title_mbar);
        holder.titleAltitude = rowView.findViewById(R.id.title_altitude);
        holder.titleTime2 = rowView.findViewById(R.id.title_time2);
        holder.mbarValue = rowView.findViewById(R.id.mbar_value);
        holder.altitudeValue = rowView.findViewById(R.id.altitude_value);
        holder.divider = rowView.findViewById(R.id.row_general_divider);
        if (item != null) {
            // Each OperatorType fills only its own subset of views. The circle, information and
            // summary views are used by only a few cases.
            switch (item.mType) {
                case Normal: {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.mTitle);
                    // mTitleColor is a color resource id, not an ARGB value. An id that names no
                    // color resource makes getColor throw Resources.NotFoundException.
                    holder.title.setTextColor(mActivity.getResources().getColor(item.mTitleColor));

                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(item.mMessage);
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;

                case Title: {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.mTitle);
                    // A null typeface keeps the current font family and only applies the bold
                    // style.
                    holder.title.setTypeface(null, Typeface.BOLD);
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;

                case NoTitle: {
                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(item.mDescription);
                    // The one-argument setTextSize is in sp, so the description is shown at 18sp.
                    holder.description.setTextSize(18);
                    holder.description.setTextColor(mActivity.getResources().getColor(item.mDescriptionColor));

                    holder.unit.setVisibility(View.VISIBLE);
                    holder.unit.setText(item.mUnit);

                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(item.mMessage);
                    holder.divider.setVisibility(View.VISIBLE);
                    // Runs after the texts are set. For the three description colors it handles,
                    // it replaces the row's content description with a spoken sentence. For any
                    // other color, the item's own content description stays.
                    setItemViewContentDescription(holder, item);
                }
                break;

                // Like Description, but this case also shows the unit view.
                case All: {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.mTitle);
                    holder.title.setTextColor(mActivity.getResources().getColor(item.mTitleColor));

                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(item.mDescription);
                    holder.description.setTextColor(mActivity.getResources().getColor(item.mDescriptionColor));

                    holder.unit.setVisibility(View.VISIBLE);
                    holder.unit.setText(item.mUnit);

                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(item.mMessage);
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;

                case Description: {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.mTitle);
                    holder.title.setTextColor(mActivity.getResources().getColor(item.mTitleColor));

                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(item.mDescription);
                    holder.description.setTextColor(mActivity.getResources().getColor(item.mDescriptionColor));

                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(item.mMessage);
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;

                case NormalCircle: {
                    holder.circle.setVisibility(View.VISIBLE);
                    // Maps the circle's color resource id to a ready-made circle drawable.
                    // GeneralItem defaults mCircleColor to realValueLine, which gives the
                    // realvalueline drawable. Any id not listed falls back to the
                    // backgroundvalueline drawable.
                    if (item.mCircleColor == R.color.realValueLine) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_realvalueline);
                    }
                    else if (item.mCircleColor == R.color.deStressIcon) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_destressicon);
                    }
                    else if (item.mCircleColor == R.color.light_deStressIcon) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_lightdestressicon);
                    }

                    else {
                        holder.circle.setImageResource(R.drawable.bg_imageview_backgroundvalueline);
                    }

                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.mTitle);
                    holder.title.setTextColor(mActivity.getResources().getColor(item.mTitleColor));

                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(item.mMessage);
                    holder.divider.setVisibility(View.VISIBLE);

                }
                break;

                case TwoInformation: {
                    holder.circle.setVisibility(View.VISIBLE);
                    // Same id-to-drawable lookup as NormalCircle, over a larger set of colors. For
                    // example, stress_response_name shows bg_imageview_stress_response, and an
                    // unlisted id shows the backgroundvalueline drawable.
                    if (item.mCircleColor == R.color.realValueLine) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_realvalueline);
                    }
                    else if (item.mCircleColor == R.color.relax_response_name) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_relax_response);
                    }
                    else if (item.mCircleColor == R.color.low_sympathetic_name) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_low_sympathetic);
                    }
                    else if (item.mCircleColor == R.color.high_energy_balance_name) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_high_energy_balance);
                    }
                    else if (item.mCircleColor == R.color.optimal_balance_name) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_optimal_balancee);
                    }
                    else if (item.mCircleColor == R.color.low_autonomic_name) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_low_autonomic);
                    }
                    else if (item.mCircleColor == R.color.stress_response_name) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_stress_response);
                    }
                    else if (item.mCircleColor == R.color.low_parasympathetic_name) {
                        holder.circle.setImageResource(R.drawable.bg_imageview_low_parasympathetic);
                    }
                    else {
                        holder.circle.setImageResource(R.drawable.bg_imageview_backgroundvalueline);
                    }

                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.mTitle);
                    holder.title.setTextColor(mActivity.getResources().getColor(item.mTitleColor));

                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(item.mMessage);

                    holder.information.setVisibility(View.VISIBLE);
                    holder.information.setText(item.mInformation);
                    holder.information.setTextColor(mActivity.getResources().getColor(item.mInformationColor));

                    holder.information_unit.setVisibility(View.VISIBLE);
                    // mInformationUnit keeps its "bpm" default unless the constructor taking
                    // information_unit set it.
                    holder.information_unit.setText(item.mInformationUnit);
                    holder.information_unit.setTextColor(mActivity.getResources().getColor(item.mInformationUnitColor));
                    holder.divider.setVisibility(View.VISIBLE);

                }
                break;

                // Header row with three column labels. The message is set GONE so it takes no
                // space, and the row gets a gray background.
                case ThreeTitle: {
                    holder.titlePTTIndex.setVisibility(View.VISIBLE);
                    holder.titlePTTIndex.setText(item.mTitlePTTIndex);

                    holder.titleHeartRate.setVisibility(View.VISIBLE);
                    holder.titleHeartRate.setText(item.mTitleHeartRate);

                    holder.titleTime.setVisibility(View.VISIBLE);
                    holder.titleTime.setText(item.mTitleTime);

                    holder.message.setVisibility(View.GONE);
                    // The gray is resolved through MainApplication's application context rather
                    // than mActivity.
                    holder.layoutGeneralItem.setBackgroundColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.grayStroke));

                }
                break;

                // Same as Title, but the divider is left as the layout sets it.
                case TitleNoDivider: {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.mTitle);
                    holder.title.setTypeface(null, Typeface.BOLD);
                }
                break;

                case Summary: {
                    holder.summaryDetailTitle.setVisibility(View.VISIBLE);
                    holder.summaryDetailTitle.setText(item.mTitle);
                    holder.summaryDetailTitle.setTextColor(mActivity.getResources().getColor(item.mTitleColor));
                    // Both text sizes come from the item in sp. GeneralItem defaults them to 16.
                    holder.summaryDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.mTitleSize);

                    holder.summaryinformation.setVisibility(View.VISIBLE);
                    holder.summaryinformation.setText(item.mSummaryInformation);
                    holder.summaryinformation.setTextColor(mActivity.getResources().getColor(item.mSummaryInformationColor));

                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(item.mMessage);
                    holder.message.setTextColor(mActivity.getResources().getColor(item.mMessageColor));
                    holder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.mMessageSize);
                    holder.divider.setVisibility(View.VISIBLE);
                    // The spoken text is the three view texts plus the text_description string,
                    // joined with no separators. Slashes in the summary value become spaces, so
                    // "120/80" is read as "120 80".
                    holder.layoutGeneralItem.setContentDescription(holder.summaryDetailTitle.getText().toString()+ holder.summaryinformation.getText().toString().replaceAll("/", " ") + holder.message.getText().toString() + mActivity.getString(R.string.text_description));
                    // Marks the row as not clickable for accessibility services.
                    setAccessibilityDelegate(holder);
                }
                break;

                case SummaryTitle: {
                    holder.summary_title.setVisibility(View.VISIBLE);
                    holder.summary_title.setText(item.mTitle);
                    holder.summary_title.setTypeface(null, Typeface.BOLD);
                    holder.divider.setVisibility(View.VISIBLE);

                    // Changes the height on the row's existing layout params. Calling
                    // setLayoutParams again is what makes the new height take effect.
                    ViewGroup.LayoutParams params = holder.layoutGeneralItem.getLayoutParams();
                    params.height = mActivity.getResources().getDimensionPixelSize(R.dimen.summary_title_height);
                    holder.layoutGeneralItem.setLayoutParams(params);
                    setAccessibilityDelegate(holder);
                }
                break;

                // Header row like ThreeTitle, but with four labels. The generic title view shows
                // the mTitlePulseO2X label at 12sp, and titleTime2 is used instead of titleTime.
                case FourTitle: {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.mTitlePulseO2X);
                    holder.title.setTextSize(12);

                    holder.titleMbar.setVisibility(View.VISIBLE);
                    holder.titleMbar.setText(item.mTitleMbar);

                    holder.titleAltitude.setVisibility(View.VISIBLE);
                    holder.titleAltitude.setText(item.mTitleaAltitude);

                    holder.titleTime2.setVisibility(View.VISIBLE);
                    holder.titleTime2.setText(item.mTitleTime);

                    holder.message.setVisibility(View.GONE);
                    holder.layoutGeneralItem.setBackgroundColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.grayStroke));

                }
                break;

                // Value row that reuses the four FourTitle fields, shown in the description, mbar,
                // altitude and message views. The time string goes into the message view.
                case ThreeInformation: {
                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(item.mTitlePulseO2X);

                    holder.mbarValue.setVisibility(View.VISIBLE);
                    holder.mbarValue.setText(item.mTitleMbar);

                    holder.altitudeValue.setVisibility(View.VISIBLE);
                    holder.altitudeValue.setText(item.mTitleaAltitude);

                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(item.mTitleTime);
                    holder.divider.setVisibility(View.VISIBLE);

                }
                break;

                // Every current OperatorType value has its own case above, so no current value
                // reaches this branch.
                default: {

                }
            }
        }

        return rowView;
    }

    /**
     * Empties the shared list itself, then tells the list view to redraw with zero rows.
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the items in order after the existing ones, without filtering duplicates. A null
     * list makes addAll throw NullPointerException.
     */
    public void addList(ArrayList<GeneralItem> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Builds a spoken sentence from the edit_value_description format with three arguments: a
     * measurement label, the value joined with its unit, and the message. It is called from the
     * NoTitle case.
     */
    void setItemViewContentDescription(final ViewHolder holder, final GeneralItem item) {
        String format = mActivity.getResources().getString(R.string.edit_value_description);
        // The description color doubles as the measurement kind. Any other color leaves the
        // content description set earlier untouched.
        switch (item.mDescriptionColor) {

            // Value and unit are joined with no space. For example, description "5.6" and unit
            // "mmol/L" give "5.6mmol/L".
            case R.color.bloodGlucoseIcon: {
                holder.layoutGeneralItem.setContentDescription(String.format(format,
                        mActivity.getResources().getString(R.string.toolbar_title_blood_glucose),
                        item.mDescription + item.mUnit,
                        item.mMessage));
            }
            break;

            case R.color.bloodPressureIcon: {
                holder.layoutGeneralItem.setContentDescription(String.format(format,
                        mActivity.getResources().getString(R.string.hand_bp_title),
                        item.mDescription.replaceAll("/", " ") + item.mUnit,
                        item.mMessage));
            }
            break;

            case R.color.weightIcon: {
                holder.layoutGeneralItem.setContentDescription(String.format(format,
                        mActivity.getResources().getString(R.string.toolbar_title_weight),
                        item.mDescription + item.mUnit,
                        item.mMessage));
            }
            break;

            default: {

            }
        }
    }

    /**
     * The delegate changes only what accessibility services are told about the row layout. Touch
     * handling on the view itself is unchanged.
     */
    private void setAccessibilityDelegate(final ViewHolder holder) {
        holder.layoutGeneralItem.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // removeAction(AccessibilityAction) exists only from API 21 (LOLLIPOP). Older
                // versions rely on setClickable(false) alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                }
                // Runs on every version. It clears the clickable flag in the node info only, not
                // on the view.
                info.setClickable(false);
            }
        });
    }
}
