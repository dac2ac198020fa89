/*
 * Backs the settings ListView: it inflates a category, plain or switch row layout for each
 * SettingItem, binds title and icon, and keeps each switch in step with stored UserConfigs flags.
 * Each row view carries two tags, the Holder under the first key and the item title under the
 * second; each switch carries its title as its own tag. Flipping a switch, or tapping its row,
 * reaches one shared listener that finds the setting by that title and writes the flag, and for
 * some settings connects Google Fit, opens the location settings screen or stops the location
 * tracker service.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.more.googleFit.GoogleFitConnection;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleLocationTrackerService;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.List;

public class SettingListViewAdapter extends BaseAdapter {
    private final static String TAG = Tag.Companion.getHEADER() +
            SettingListViewAdapter.class.getSimpleName();

    private final List<SettingItem> mSettingItemList;
    private final LayoutInflater mLayoutInflater;

    private final Context mContext;
    /**
     * Shared config singleton; every switch reads and writes its state here.
     */
    private UserConfigs mUserConfigs;

    //Interface to report adapter updates
    private onSettingAdapterUpdaterListener mListener = null;

    /**
     * Passed to GoogleFitConnection; the location branch casts mContext to Activity instead.
     */
    private final Activity mActivity;

    public SettingListViewAdapter(LayoutInflater inflater,
                           List<SettingItem> settingItemList,
                           Context context,
                           onSettingAdapterUpdaterListener listener,
                           Activity activity) {
        mLayoutInflater = inflater;
        mSettingItemList = settingItemList;
        mContext = context;
        mListener = listener;
        mActivity = activity;
        mUserConfigs = UserConfigs.getInstance();
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }


    @Override
    public int getCount() {
        return this.mSettingItemList.size();
    }

    @Override
    public Object getItem(int index) {
        return this.mSettingItemList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getViewTypeCount() {
        // Three view types match CATEGORY_ITEM, COMMON_ITEM and SWITCH_ITEM, whose values 0 to 2
        // are also what getItemViewType returns for them.
        return SettingItem.CATEGORY_COUNT;
    }

    @Override
    public int getItemViewType(int index) {
        SettingItem item = (SettingItem) getItem(index);
        // The item type is returned directly, so it must stay below getViewTypeCount for ListView
        // recycling.
        return item.mItemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SettingItem item = (SettingItem) this.getItem(position);
        // Types other than the three inflated layouts, such as HEALTH_ITEM or SWITCH_HINT_ITEM,
        // get no binding: the recycled view is returned with only its title tag set.
        if ((item.mItemType != SettingItem.COMMON_ITEM) && (item.mItemType != SettingItem.SWITCH_ITEM) && (item.mItemType != SettingItem.CATEGORY_ITEM)) {
            Log.e(TAG, "[getView] Item type is out of bound.");
            view.setTag(R.id.setting_listview_tag_second, item.mItemTitle);
            return view;
        }

        Holder holder;
        // A new view is inflated only when there is nothing to recycle; ListView passes back views
        // of the same view type, so the holder kept on the first tag fits the row.
        if (convertView == null) {
            view = null;
            if (item.mItemType == SettingItem.CATEGORY_ITEM) {
                view = this.mLayoutInflater.inflate(R.layout.more_listview_category, parent, false);
            } else if (item.mItemType == SettingItem.COMMON_ITEM) {
                view = this.mLayoutInflater.inflate(R.layout.more_listview_item_v2, parent, false);
            } else if (item.mItemType == SettingItem.SWITCH_ITEM) {
                view = this.mLayoutInflater.inflate(R.layout.more_listview_switch_v2, parent, false);
            } else {
                Log.e(TAG, "[getView] Wrong item type");
            }
            holder = new Holder();
            holder.Root_View = view;
            // All three layouts must contain textvTitle and imgvIcon, since both are bound for
            // every type.
            holder.TextView_Title = (TextView) view.findViewById(R.id.textvTitle);
            holder.ImageView_Icon = (ImageView) view.findViewById(R.id.imgvIcon);

            if (item.mItemType == SettingItem.SWITCH_ITEM) {
                // Only switch rows get Switch_Button; it stays null in holders of other rows.
                holder.Switch_Button = (Switch) view.findViewById(R.id.switchbtn);
                holder.Switch_Button.setOnCheckedChangeListener(this.mOnCheckedChangeListener);
            }

            // The holder is kept under the first tag key so recycled views skip the findViewById
            // lookups.
            view.setTag(R.id.setting_listview_tag_first, holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag(R.id.setting_listview_tag_first);
        }

        holder.TextView_Title.setText(item.mItemTitle);
        holder.ImageView_Icon.setImageResource(item.mItemIcon);

        if (item.mItemType == SettingItem.SWITCH_ITEM) {
            // The checked listener is detached while setSwitch applies the stored setting, so
            // binding fires no change callback. It runs before the description is built so
            // that isChecked reflects the stored setting.
            holder.Switch_Button.setOnCheckedChangeListener(null);
            this.setSwitch(holder.Switch_Button, item.mItemTitle);
            holder.Switch_Button.setOnCheckedChangeListener(this.mOnCheckedChangeListener);

            String swChoose = mContext.getString(R.string.switch_off_description);
            boolean isOn = holder.Switch_Button.isChecked();
            if (isOn) {
                swChoose = mContext.getString(R.string.switch_on_description);
            }
            // Example: a switch that is on reads as its title, then the on-description, then the
            // switch description, joined with no spaces.
            holder.Root_View.setContentDescription(item.mItemTitle + swChoose + mContext.getString(R.string.switch_description));
            // Tapping anywhere on the row toggles the switch, which fires mOnCheckedChangeListener
            // as if the switch itself were tapped.
            holder.Root_View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.Switch_Button.toggle();
                }
            });
        } else {
            // Category and plain rows only get the title plus the button description.
            holder.Root_View.setContentDescription(item.mItemTitle + mContext.getString(R.string.button_description));
        }
        // Set on each bind, since a recycled view may still carry a previous row's title.
        view.setTag(R.id.setting_listview_tag_second,item.mItemTitle);
        return view;
    }

    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the title written by setSwitch, so matching is by the localized title
            // string; a title that matches none of the branches changes nothing.
            String tag = (String) buttonView.getTag();
            GoogleFitConnection googleFitConnection;

            if (tag.equals(mContext.getString(R.string.more_google_fit))) {

                // A new connection object is made on every change. When turning off, the stored
                // connect time is cleared only if hasPermission() is true; the enable flag always is.
                googleFitConnection = new GoogleFitConnection(mActivity, mContext);
                // Turning on only starts connect(); the enable flag is not written in this branch.
                if (isChecked) {
                    googleFitConnection.connect();
                } else {
                    if (googleFitConnection.hasPermission()) {
                        googleFitConnection.disconnect();
                        mUserConfigs.setGoogleFitConnectTime(0L);
                    }
                    mUserConfigs.setGoogleFitConnectEnable(false);
                }
            }

            // These checks are separate ifs, not an else chain with the Google Fit branch, so each
            // title needs to be distinct for one switch to touch only one setting.
            if (tag.equals(mContext.getString(R.string.sync_data_switch))) {
                mUserConfigs.setWatchParamAutoSyncSwitch(isChecked);
            }

            if (tag.equals(mContext.getString(R.string.more_gps_update_switch))) {
                mUserConfigs.setGpsEphemerisAutoUpdate(isChecked);
            } else if (tag.equals(mContext.getString(R.string.more_location))) {
                // Turning on with phone GPS off opens the location settings screen. It then sets
                // the switch back to off, which runs this listener again with isChecked false, so
                // the off branch also runs. With GPS on, the switch state is stored. The cast needs
                // mContext to be an Activity.
                if (isChecked) {
                    if (!isPhoneOpenGPS()) {
                        Log.w(TAG, "[SettingListViewAdapter] {Route} gps function failed, the phone is not open gps");
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ((Activity) mContext).startActivityForResult(intent, CommonConstants.REQUEST_ENABLE_GPS);
                        // Both this line and the re-entered off branch store false, so the stored
                        // flag ends false either way.
                        buttonView.setChecked(false);
                        mUserConfigs.setWatchParamGpsSwitch(false);
                    } else {
                        mUserConfigs.setWatchParamGpsSwitch(true);
                    }
                } else {
                    Log.d(TAG, "[SettingListViewAdapter] {Route} switch OFF");
                    // Turning off stops GoogleLocationTrackerService whether or not it is running;
                    // stopService simply returns false if it is not running.
                    Intent intent = new Intent(mContext, GoogleLocationTrackerService.class);
                    mContext.stopService(intent);
                    mUserConfigs.setWatchParamGpsSwitch(isChecked);
                }
            }
        }
    };

    /**
     * Looks for a running service with this exact fully qualified class name among all services
     * the ActivityManager reports; returns false when none match.
     */
    public boolean isServiceRunning(String serviceClassName) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the GPS provider counts; network-based location alone leaves this false.
     */
    private boolean isPhoneOpenGPS() {
        boolean isOpen = false;
        LocationManager locationManager = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsProvider) {
            isOpen = true;
        }
        return isOpen;
    }

    private void setSwitch(Switch switchButton, String title) {
        boolean isSelect = false;

        // Picks the stored flag for the four switch titles; any other title leaves the switch off.
        if (title.equals(mContext.getString(R.string.more_location))) {
            isSelect = mUserConfigs.getWatchParamGpsSwitch();
        } else if (title.equals(mContext.getString(R.string.sync_data_switch))) {
            isSelect = mUserConfigs.getWatchParamAutoSyncSwitch();
        } else if (title.equals(mContext.getString(R.string.more_gps_update_switch))) {
            isSelect = mUserConfigs.getGpsEphemerisAutoUpdate();
        } else if (title.equals(mContext.getString(R.string.more_google_fit))) {
            isSelect = mUserConfigs.getGoogleFitConnectEnable();
        }
        // The title tag is what mOnCheckedChangeListener reads to tell the switches apart.
        switchButton.setTag(title);
        switchButton.setChecked(isSelect);
    }

    /**
     * Caches one row's views; Root_View is the inflated row itself.
     */
    private static class Holder {
        View Root_View = null;
        TextView TextView_Title = null;
        ImageView ImageView_Icon = null;
        Switch Switch_Button = null;
    }

    public interface onSettingAdapterUpdaterListener {
        void onSettingAdapterUpdate();
    }
}
