/*
 * Exercises the device list screen under Robolectric, seeding watch rows into the Room device
 * table with the insert helper. The first test goes the way a user does: main page, device tab,
 * settings tab, device list row. It then checks that the paired serial is absent from the rows,
 * opens the other watch's detail page and reads the primary-change confirmation. The second calls
 * DeviceListRepository directly and keeps the list it published across a second refresh. The third
 * resets the default EventBus, starts pairing and posts a model-ID result before the pairing
 * result returns, then checks that no dialog is left showing.
 */
package com.teltario.mbsw.vivowatch_2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.teltario.mbsw.vivowatch_2.Host;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandEvent;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandResult;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DeviceInfoDao;
import com.teltario.mbsw.vivowatch_2.matrix.MainPageActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.DeviceDetailActivity;
import com.teltario.mbsw.vivowatch_2.model.DeviceItem;
import com.teltario.mbsw.vivowatch_2.repository.DeviceListRepository;
import com.teltario.stubs.watch.StandInWatchLink;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The settings tab's device list shows the other paired watches; a row opens that watch's detail page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    /**
     * Writes one device row whose device ID is the given serial, with a fixed model ID and a MAC
     * derived from the serial.
     */
    private static void insert(DeviceInfoDao dao, String serial) throws InterruptedException {
        DeviceInfo02 device = new DeviceInfo02();
        device.setDeviceId(serial);
        // The last digits are the serial's length, so SN-OTHER (8 characters) gets
        // 00:11:22:33:44:58 and SN-PRIMARY (10) gets 00:11:22:33:44:510; the rows differ only
        // while the lengths differ.
        device.setMacAddress("00:11:22:33:44:5" + serial.length());
        device.setModelId("HC-A05");
        // The insert runs on its own thread because Robolectric's test thread is the main thread,
        // where Room refuses queries by default. The join makes the row exist before any screen
        // reads the table.
        Thread thread = new Thread(() -> dao.insert(device));
        thread.start();
        thread.join();
    }

    @Test
    public void otherDeviceRowOpensItsDetail() throws Exception {
        DeviceInfoDao dao = DailyDataRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getDeviceDao();
        insert(dao, "SN-PRIMARY");
        insert(dao, "SN-OTHER");
        // Marks SN-PRIMARY as the paired watch, so the list must show only SN-OTHER.
        UserConfigs.getInstance().setPairedWatchSerialNumber("SN-PRIMARY");
        Host.start(RuntimeEnvironment.getApplication());

        // The device list is a row of the settings tab; the device tab has been opened before.
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Idling runs the work the tab selection posted to the main looper before the next tab is
        // picked.
        ShadowLooper.idleMainLooper();
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        ListView settings = main.findViewById(R.id.listview);
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            View view = settings.getAdapter().getView(i, null, settings);
            // Settings rows carry their title in the setting_listview_tag_second tag; only the row
            // tagged with the device list title is clicked.
            if (main.getString(R.string.device_list_title).equals(view.getTag(R.id.setting_listview_tag_second))) {
                settings.performItemClick(view, i, i);
            }
        }
        Intent listIntent;
        do {
            // Other activities may have been started on the way here, so the queue is drained
            // until the device list intent turns up.
            listIntent = shadowOf(main).getNextStartedActivity();
        } while (!DeviceListActivity.class.getName().equals(listIntent.getComponent().getClassName()));
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class, listIntent).setup().get();
        RecyclerView list = activity.findViewById(R.id.device_listview);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The list loads asynchronously. Each poll idles the main looper so posted updates reach
        // the adapter, until it has at least one row or the 20_000 bound is reached.
        StandInWatchLink.waitForRealTime(() -> {
            ShadowLooper.idleMainLooper();
            return adapter.getItemCount() > 0;
        }, 20_000);
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created and bound by hand for every position, so rows the RecyclerView
            // has not laid out are checked as well.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // endsWith is used because the serial text may carry leading text before the serial
            // itself.
            String serial = ((TextView) holder.itemView.findViewById(R.id.tv_primary_device_sn)).getText().toString();
            assertFalse("the primary watch is not among the others", serial.endsWith("SN-PRIMARY"));
            if (serial.endsWith("SN-OTHER")) row = holder;
        }

        // row is still null, and the test fails here, if no bound row ended with SN-OTHER.
        row.itemView.findViewById(R.id.device_item_layout).performClick();
        Intent intent;
        do {
            // The detail page is started from the row's click, so the application's
            // started-activity queue is searched for it.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!DeviceDetailActivity.class.getName().equals(intent.getComponent().getClassName()));
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("SN-OTHER", ((TextView) detail.findViewById(R.id.tv_value_serialnumber)).getText().toString());

        // "Set as primary" asks to confirm, naming the watch.
        detail.findViewById(R.id.btn_primary_change).performClick();
        // The confirmation is an alert whose message text sits in the platform's
        // android.R.id.message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("SN-OTHER"));
    }

    @Test
    public void aRefreshLeavesTheShownListWhole() throws Exception {
        insert(DailyDataRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getDeviceDao(), "SN-OTHER");
        DeviceListRepository repo = new DeviceListRepository();
        // The first update only starts loading; idleUntil then polls until the repository's
        // LiveData holds a value.
        repo.updateDeviceList();
        assertTrue(StandInWatchLink.idleUntil(() -> repo.bindDeviceList().getValue() != null, 10_000));
        // Keeps a reference to the exact list object the adapter would have been handed.
        List<DeviceItem> shown = repo.bindDeviceList().getValue().getData();

        // The screen refreshes on every resume while the adapter still holds the list it was given.
        repo.updateDeviceList();
        // The check passes only if the second update left the previously published list with its
        // single row, rather than emptying or refilling it in place.
        assertEquals(1, shown.size());
    }

    @Test
    public void aModelIdBeforeThePairingResultLeavesNoProgressUp() throws Exception {
        // The event bus of an earlier test in this process still holds that test's screens.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // Clearing the private static defaultInstance makes the next EventBus.getDefault() build a
        // fresh bus with no subscribers from earlier tests.
        bus.setAccessible(true);
        bus.set(null, null);
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        activity.findViewById(R.id.pair_button).performClick();
        // The pairing intent is kept so that its result can be delivered later, after the event.
        Intent pairing = shadowOf(activity).getNextStartedActivity();

        // The new watch reports its model ID while the pairing screen is still on top.
        CommandEvent event = new CommandEvent();
        event.setCommandResult(new CommandResult(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_MODEL_ID, "HC-A05"));
        // The post comes from a background thread, as a watch callback would. Main-thread
        // subscribers then receive it through the main looper, which the following idle drains.
        Thread thread = new Thread(() -> EventBus.getDefault().post(event));
        thread.start();
        thread.join();
        ShadowLooper.idleMainLooper();
        // The pairing result arrives only after the model ID, which is the order this test covers.
        shadowOf(activity).receiveResult(pairing, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();

        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when no dialog was ever shown or the last one shown has been dismissed.
        assertTrue(latest == null || !latest.isShowing());
    }
}
