/*
 * Feeds a list view with one row per Bluetooth device, showing each device's name. When a device's
 * address equals the paired address saved in user configs and the device reports a null or empty
 * name, the saved paired name is shown instead. Rows are recycled through a ViewHolder stored as
 * each row's tag.
 */
package com.teltario.mbsw.vivowatch_2.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.service.lib.UserConfigs.UserConfigs;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private List<BluetoothDevice> mlist;
    private LayoutInflater lInflater;
    private Context ctx;
    /**
     * Read on every getView call for the saved paired address and name.
     */
    private UserConfigs m_userConfigs = null;
    static class ViewHolder {
        public TextView deviceName;
    }

    public DeviceAdapter(Context context, List<BluetoothDevice> deviceList) {

        this.mlist = deviceList;
        ctx = context;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_userConfigs = new UserConfigs(ctx);
    }

    /**
     * Uses the list reference passed to the constructor, so later changes to that list change the
     * count.
     */
    @Override
    public int getCount() {
        return mlist.size();
    }

    /**
     * Rows carry no item object or id: getItem gives null and getItemId gives 0 for every
     * position, so only the position identifies a device.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String device_address = this.mlist.get(position).getAddress();
        String device_name = this.mlist.get(position).getName();

        // A new row is inflated and its holder is stored in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            final ViewHolder holder;
            holder = new ViewHolder();

            convertView = lInflater.inflate(R.layout.single_choice_items, parent, false);

            holder.deviceName = (TextView)convertView.findViewById(R.id.singleitemId);
            if (device_address.equals(m_userConfigs.getPairedDeviceMacAddress())
                    && (device_name == null || device_name.equals(""))) {
                device_name = m_userConfigs.getPairedDeviceName();
            }
            holder.deviceName.setText(device_name);

            convertView.setTag(holder);
        } else {

            // Recycled rows apply the same paired-name substitution before reusing the holder's
            // text view.
            if (device_address.equals(m_userConfigs.getPairedDeviceMacAddress())) {
                if (this.mlist.get(position).getName() == null || this.mlist.get(position).getName().equals("")) {
                    device_name = m_userConfigs.getPairedDeviceName();
                }
                else {
                    device_name = this.mlist.get(position).getName();
                }
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.deviceName.setText(device_name);
        }

        return convertView;
    }
}
