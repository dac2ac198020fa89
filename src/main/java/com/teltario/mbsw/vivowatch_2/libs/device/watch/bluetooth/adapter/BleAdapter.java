/*
 * Supplies rows for a list of Bluetooth devices, showing each device's name above its hardware
 * address in the platform's two-line list item. The list is held by reference and replaced as a
 * whole through the constructor, setData or clearData. getCount, getItem and getView all read
 * whichever list is current when they are called. Rows are recycled by keeping a holder of the two
 * text views in each row's tag.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BleAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<BluetoothDevice> mList = new ArrayList<BluetoothDevice>();
    private LayoutInflater mInflater = null;
    private ItemView itemView = null;

    public BleAdapter(Context context, ArrayList<BluetoothDevice> list) {
        this.mList = list;
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps in a new empty list instead of emptying the held one, so a list a caller passed in
     * earlier keeps its devices.
     */
    public void clearData()	{
        mList = new ArrayList<BluetoothDevice>();
    }

    public void setData(ArrayList<BluetoothDevice> list) {
        this.mList = list;
    }

    public int getListCount()	{
        return mList.size();
    }

    public ArrayList<BluetoothDevice> getData() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a device when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag, so no view lookup is repeated;
        // only new rows are inflated and tagged.
        if (convertView != null) {
            itemView = (ItemView) convertView.getTag();
        } else {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, null);
            itemView = new ItemView();
            itemView.txt1 = (TextView) convertView.findViewById(android.R.id.text1);
            itemView.txt2 = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(itemView);
        }
        try {
            BluetoothDevice item = mList.get(position);
            // One exact advertised name is shown under a longer label, and every other name is
            // shown unchanged.
            if("ASUS VivoWatch BP".equals(item.getName())){
                itemView.txt1.setText("ASUS VivoWatch BP/SE");
            }
            else{
                itemView.txt1.setText(item.getName());
            }
            itemView.txt2.setText(item.getAddress());
            itemView.position = position;
        } catch (Exception e) {

        }
        return convertView;
    }

    public class ItemView {
        public TextView txt1, txt2;
        private int position;
    }
}
