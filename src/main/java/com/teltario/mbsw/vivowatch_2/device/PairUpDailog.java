/*
 * Builds an alert dialog whose content is a single-choice list of Bluetooth devices, shown through
 * DeviceAdapter, and records which row the user taps. The title and view are set only when both
 * the context and the device list are still reachable at construction. The class adds no buttons.
 * getSelectedItemID gives the tapped position, or -1 if no row was tapped.
 */
package com.teltario.mbsw.vivowatch_2.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltario.mbsw.vivowatch_2.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class PairUpDailog extends AlertDialog.Builder {

    /**
     * Held weakly, so the builder does not keep the context or the list alive.
     */
    private WeakReference<Context> mContext = null;
    private WeakReference<List<BluetoothDevice>> mDevices = null;

    /**
     * -1 means no row has been tapped yet.
     */
    private int mSelectedID = -1;
    private ListView mScanListView;

    public PairUpDailog(Context ctx, List<BluetoothDevice> devices) {
        super(ctx);
        this.mContext = new WeakReference<>(ctx);
        this.mDevices = new WeakReference<>(devices);

        // If the context has already been collected, the builder is left without a title or view.
        final Context context = mContext.get();
        if (null == context) {
            return;
        }

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.scan_device_listview, null, false);
        if (null != this.mDevices.get()) {
            DeviceAdapter Adapteristview = new DeviceAdapter(context, this.mDevices.get());
            mScanListView = (ListView) view.findViewById(R.id.scan_device_listView1);
            mScanListView.setAdapter(Adapteristview);
            mScanListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // add only Single Choice
            mScanListView.setOnItemClickListener(itemClickListener);
            Adapteristview.notifyDataSetChanged();

            this.setTitle(context.getResources().getString(R.string.activity_watch_select_one_device));
            this.setView(view);
        }
    }

    /**
     * Instance field initializers run before the rest of the constructor body, so this listener
     * already exists when the constructor attaches it.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // Stores only the position, which indexes into the device list given to the
            // constructor.
            mSelectedID = position;
        }
    };

    public int getSelectedItemID(){
        return mSelectedID;
    }
}
