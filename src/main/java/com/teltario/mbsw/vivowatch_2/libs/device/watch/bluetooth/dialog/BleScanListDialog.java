/*
 * Builds a dialog that starts on a waiting panel with a message, then switches to a list of
 * devices once Refresh is given one. Tapping a row hands that device to the listener given at
 * construction. The adapter is created by the first Refresh and is then shared with getListCount
 * and the click handler. setWaitStyle and setMsg post their view changes to the activity's UI
 * thread, while Refresh changes views directly on the thread that calls it. Show builds and
 * displays the dialog, and Dismiss closes it.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.adapter.BleAdapter;

import java.util.ArrayList;

public class BleScanListDialog extends AlertDialog.Builder {
    private Activity mActivity = null;// 手機作業Activity
    private LinearLayout mLayoutWait = null;// 等待圖
    private ListView mListView = null;// 裝置清單
    private TextView lblWait = null;// 提示字眼

    private BleAdapter mListAdapter = null;// 裝置清單Adapter
    private BleScanListDialogListener mListener = null;
    private AlertDialog alert = null;

    public BleScanListDialog(Activity activity, BleScanListDialogListener listener) {
        super(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.dialog_wait, null, false);

        this.setView(mainLayout);

        mActivity = activity;
        mListener = listener;

        mLayoutWait = (LinearLayout) mainLayout.findViewById(R.id.layoutWait);//等待圖
        mListView = (ListView) mainLayout.findViewById(R.id.scan_device_listView1);//裝置清單

        mListView.setOnItemClickListener(onItemListener);

        // 初始狀態為載入示意圖
        mLayoutWait.setVisibility(View.VISIBLE);
        // Only one of the waiting panel and the list is visible at a time, and Refresh and
        // setWaitStyle flip this pair.
        mListView.setVisibility(View.GONE);

        lblWait = (TextView) mainLayout.findViewById(R.id.textView1);
        lblWait.setText("Please Wait...");
    }

    /**
     * 重新整理清單
     */
    public void Refresh(ArrayList<BluetoothDevice> list) {
        // The adapter is built on the first call only, and its list is replaced on every call. The
        // caller's list is held directly, so later edits to it appear after the next data-change
        // notification.
        if (mListAdapter == null) {
            mListAdapter = new BleAdapter(mActivity, new ArrayList<BluetoothDevice>());
            mListView.setAdapter(mListAdapter);
        }
        mListAdapter.setData(list);
        mListAdapter.notifyDataSetChanged();
        // Any list, even an empty one, hides the waiting panel.
        mLayoutWait.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * 取得裝置清單數量
     */
    public int getListCount() {
        // There is no adapter before the first Refresh, so the count is 0.
        if (mListAdapter == null) {
            return 0;
        }
        return mListAdapter.getListCount();
    }

    /**
     * 顯示
     */
    public void Show() {
        try {
            // Each call builds a new dialog from this builder, and only the latest one that was
            // shown is kept for Dismiss.
            AlertDialog dialog = create();
            // Touching outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            alert = dialog;
        } catch (Exception e) {
            Log.w("BleScanListDialog", "Show failed", e);
        }
    }

    /**
     * 解除
     */
    public void Dismiss() {
        // Does nothing if Show has not yet succeeded.
        if (alert != null)
            alert.dismiss();
    }

    public void setWaitStyle() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutWait.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Works like setWaitStyle() but also replaces the waiting message. msg is captured and applied
     * when the posted runnable runs.
     */
    public void setWaitStyle(final String msg) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblWait.setText(msg);
                    mLayoutWait.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Changes only the message text and leaves the visibility of the panel and the list as it is.
     */
    public void setMsg(final String msg) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblWait.setText(msg);
                }
            });
        } catch (Exception e) {
        }
    }

    private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows exist only after Refresh has set an adapter on the list view, and Refresh also
            // assigns mListAdapter, so it is set whenever a row can be clicked.
            BluetoothDevice item = (BluetoothDevice) mListAdapter.getItem(position);
            if (mListener == null)
                return;
            mListener.onItemClick(item);
        }
    };

    public interface BleScanListDialogListener {
        public void onItemClick(BluetoothDevice device);
    }
}
