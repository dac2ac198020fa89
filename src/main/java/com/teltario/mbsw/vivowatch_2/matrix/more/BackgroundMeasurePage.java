/*
 * Screen that hosts the background measurement settings as a single-row list driven by
 * BackgroundMeasureAdapter. With the new BLE API, each resume asks the watch for its device
 * parameters, stores the BP period in UserConfigs (a period above 0 means on) and restyles the
 * row. On pause it clears pending BLE commands. In legacy mode the adapter loads from the watch
 * instead.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.os.Build;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;

import java.util.ArrayList;
import java.util.List;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;

public class BackgroundMeasurePage extends AppCompatActivity {

    private static final String LOG_TAG = BackgroundMeasurePage.class.getSimpleName();

    private UserConfigs mUserConfig;
    private BackgroundMeasureAdapter mAdapter = null;
    private ImageView mBackButton = null;
    private ListView mBackgroundListView = null;
    List<SettingItem> mSettingItemList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        // setStatusBarColor is only available from Lollipop, so older versions keep their default
        // status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorPrimaryDark = 0xFF000000;
            getWindow().setStatusBarColor(colorPrimaryDark);
        }

        setContentView(R.layout.activity_background_measure_page);

        mBackButton = (ImageView) findViewById(R.id.back_button);
        mBackgroundListView = (ListView) findViewById(R.id.listview);

        mUserConfig = UserConfigs.getInstance(this);

        // The item list must exist before the adapter is built, since the adapter keeps this list
        // reference.
        initItemList();
        mAdapter = new BackgroundMeasureAdapter(getLayoutInflater(), mSettingItemList, this);
        mBackgroundListView.setAdapter(mAdapter);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Only the new API loads here; in legacy mode the adapter loads when it first inflates the
        // row.
        if (Watch02BleAPI.getInstance().flag_newAPI == true) {
            loadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clear pending BLE commands.
        if (Watch02BleAPI.getInstance().flag_newAPI == true) {
            BleTransfer.getInstance().clsCommand();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initItemList() {
        mSettingItemList = new ArrayList<>();
        // The item type 2 falls within the adapter's three view types; the title is what the
        // adapter matches to treat this row as BP.
        mSettingItemList.add(new SettingItem(2, -1,
                getString(R.string.more_background_measure_item_title_bp)));
    }

    /**
     * Restyles the row from the stored switch state only. The switch's checked state and the
     * period label are not touched, and the stored value read here is discarded.
     */
    private void refreshUI() {
        UserConfigs uc = UserConfigs.getInstance(this);
        boolean bIsOpen = uc.getBackgroundMeasureSwitch_BP();
        uc.getBackgroundMeasureValue_BP();

        mAdapter.setSwitchView(bIsOpen);
    }

    private void loadData() {
        Log.v("TTTTT", "loadData start");
        Watch02BleAPI.getInstance().getDeviceParameters(new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                Log.v("TTTTT", "loadData end");
                UserConfigs uc = UserConfigs.getInstance(BackgroundMeasurePage.this);

                // The watch's period decides both stored fields: 30 stores switch on with value
                // 30, while 0 stores switch off with value 0.
                uc.setBackgroundMeasureSwitch_BP(Watch02BleAPI.getInstance().BgBpMeasurePeriod > 0);
                uc.setBackgroundMeasureValue_BP(Watch02BleAPI.getInstance().BgBpMeasurePeriod);

                // The UI refresh is posted only while isRunning reports true for this page;
                // exceptions from posting are swallowed.
                if (Watch02BleAPI.getInstance().isRunning(BackgroundMeasurePage.this)) {
                    try {
                        BackgroundMeasurePage.this.runOnUiThread(new Runnable() {
                            @MainThread
                            @Override
                            public void run() {
                                Log.v("TTTTT", "loadData refresh ui");
                                refreshUI();
                            }
                        });
                    }catch (Exception ex){
                    }
                }
            }
        });
        // Styles the row from the currently stored state at once, before the watch's reply
        // arrives.
        refreshUI();
    }
}
