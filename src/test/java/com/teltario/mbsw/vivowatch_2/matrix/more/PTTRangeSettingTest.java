/*
 * Tests the background blood-pressure page with a watch from ConnectedWatch. The first test waits
 * for the initial BLE sync, clears the watch's parameter 3 and taps the switch row. It then polls
 * the Room device row keyed by the paired serial number, and parameter 3 on the watch. The second
 * test sets a model id, follows the info button's intent and checks that the notes page shows its
 * content.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.BackgroundMeasurementInfoActivity;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The background blood-pressure switch is saved in the device row and its period sent to the watch. */
@RunWith(RobolectricTestRunner.class)
public class PTTRangeSettingTest {
    @Test
    public void switchingBackgroundMeasuringSavesAndSendsThePeriod() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        // Waiting here means parameter 3 is cleared only after the sync, which isn't left to write
        // it.
        assertTrue(StandInWatchLink.waitForRealTime(() -> !BleStatus.getInstance().isBleSyncing(), 10_000));

        PTTRangeSetting activity = Robolectric.buildActivity(PTTRangeSetting.class).setup().get();
        // Cleared so that a value found under key 3 later can only come from the tap.
        watch.parameters.remove(3);
        // The expected state is the opposite of the checkbox's current one, read before the click
        // on the enclosing row.
        boolean on = !((CompoundButton) activity.findViewById(R.id.switch_check)).isChecked();
        activity.findViewById(R.id.cl_switch_check).performClick();

        DailyDataRepository repository = new DailyDataRepository(activity);
        String serial = UserConfigs.getInstance().getPairedWatchSerialNumber();
        assertTrue("row saved", StandInWatchLink.waitForRealTime(() -> {
            DeviceInfo02 row = repository.queryDeviceInfoEntityByDeviceId(serial);
            // The row's switch is 1 when turned on and 0 when turned off.
            return row != null && row.getBpMeasurementSwitch() == (on ? 1 : 0);
        }, 20_000));
        assertTrue("period sent", StandInWatchLink.waitForRealTime(() -> {
            Integer sent = watch.parameters.get(3);
            // When the switch is turned on, any sent value passes; when it is turned off, the
            // value must be 0.
            return sent != null && (on || sent == 0);
        }, 10_000));
    }

    @Test
    public void infoButtonOpensTheMeasuringNotes() {
        ConnectedWatch.connectAndConfigure(ConnectedWatch.newWatch(0));
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        PTTRangeSetting activity = Robolectric.buildActivity(PTTRangeSetting.class).setup().get();
        activity.findViewById(R.id.setting_button).performClick();
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the started intent, so the notes page is built from it here.
        // This checks that the intent opens a page whose content is shown.
        BackgroundMeasurementInfoActivity info = Robolectric.buildActivity(BackgroundMeasurementInfoActivity.class, intent).setup().get();
        assertTrue(info.findViewById(R.id.content).isShown());
    }
}
