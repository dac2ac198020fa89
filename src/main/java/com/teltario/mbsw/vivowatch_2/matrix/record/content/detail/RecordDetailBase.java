/*
 * Inflates record_detail_base into itself and exposes its views as public fields for pages to
 * fill. The item list is not a ListView. A private BaseAdapter builds one view per RecordData, and
 * a DataSetObserver on that adapter rebuilds all of mItemContainer whenever notifyDataSetChanged
 * is called, so the list takes its full height inside the enclosing layout. mItemList may be
 * replaced or edited in place before that call, because the adapter reads the field on every
 * rebuild.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.detail;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;

import java.util.List;

/**
 * Detail panel under a record chart: a title, the average box (icon, name, value, unit), the
 * abnormal count and the list of RecordData groups. Pages fill mItemList and call
 * mRecordAdapter.notifyDataSetChanged() to redraw the list.
 */
public class RecordDetailBase extends LinearLayout {
    public LinearLayout mMainLinearLayout;
    public TextView mTitleText;
    public ImageView mReportIcon;
    public LinearLayout mAvgLinearLayout;
    public ImageView mAvgIcon;
    public TextView mAvgItemTitle;
    public TextView mAvgValue;
    public TextView mAvgUnit;
    public LinearLayout mAbnormalLinearLayout;
    public TextView mAvgAbnormalValue;
    /**
     * Read afresh on each rebuild. A null value shows an empty list.
     */
    public List<RecordData> mItemList;
    public BaseAdapter mRecordAdapter;
    private final LinearLayout mItemContainer;

    public RecordDetailBase(Context context, List<RecordData> itemList) {
        super(context);
        setOrientation(VERTICAL);
        // attachToRoot true adds the inflated layout as a child of this view, so the findViewById
        // calls below find its views.
        LayoutInflater.from(context).inflate(R.layout.record_detail_base, this, true);
        mMainLinearLayout = findViewById(R.id.record_detail_main);
        mTitleText = findViewById(R.id.record_detail_title);
        mReportIcon = findViewById(R.id.record_detail_report_icon);
        mAvgLinearLayout = findViewById(R.id.record_detail_avg);
        mAvgIcon = findViewById(R.id.record_detail_avg_icon);
        mAvgItemTitle = findViewById(R.id.record_detail_avg_title);
        mAvgValue = findViewById(R.id.record_detail_avg_value);
        mAvgUnit = findViewById(R.id.record_detail_avg_unit);
        mAbnormalLinearLayout = findViewById(R.id.record_detail_abnormal);
        mAvgAbnormalValue = findViewById(R.id.record_detail_abnormal_value);
        mItemContainer = findViewById(R.id.record_detail_items);
        mItemList = itemList;
        mRecordAdapter = new RecordAdapter();
        // Without this observer, notifyDataSetChanged would have no effect on mItemContainer and
        // the first rows would stay.
        mRecordAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                fillItems();
            }
        });
        // First fill, using whatever list the constructor received.
        fillItems();
    }

    private void fillItems() {
        // Every change rebuilds everything. The old rows are removed and getView always receives a
        // null convertView, so no view is reused.
        mItemContainer.removeAllViews();
        for (int i = 0; i < mRecordAdapter.getCount(); i++) {
            mItemContainer.addView(mRecordAdapter.getView(i, null, mItemContainer));
        }
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // getItem and getView do not check for null. This count of 0 keeps fillItems from
            // calling them when the list is null.
            return mItemList == null ? 0 : mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordData data = mItemList.get(position);
            // Inflating against parent without attaching gives the item its layout params.
            // fillItems attaches it afterwards.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.record_detail_item, parent, false);
            ((ImageView) view.findViewById(R.id.record_item_icon)).setImageResource(data.mIconId);
            ((TextView) view.findViewById(R.id.record_item_title)).setText(data.mTitle);
            LinearLayout rows = view.findViewById(R.id.record_item_rows);
            // A group with a null row list still shows its icon and title.
            if (data.mDetailList != null) {
                for (RecordData.DetailData detail : data.mDetailList) {
                    View row = LayoutInflater.from(getContext()).inflate(R.layout.record_detail_row, rows, false);
                    TextView left = row.findViewById(R.id.record_row_left);
                    left.setText(detail.mLeftText);
                    // Colour id 0 keeps the row layout's default text colour.
                    if (detail.mColorId != 0) {
                        left.setTextColor(getResources().getColor(detail.mColorId));
                    }
                    ((TextView) row.findViewById(R.id.record_row_right)).setText(detail.mRightText);
                    rows.addView(row);
                }
            }
            return view;
        }
    }
}
