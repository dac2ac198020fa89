/*
 * Runs the watch's firmware paths against an HttpServer on a free local port. serve publishes an
 * info file naming MCU, BLE and EPO versions, answers every other path with one image at a chosen
 * status, and points fw.server.url at the server. The connect helper also sets that property, so
 * serve must run after it. Updates start from a queued EPO command, a direct DataTransferApi
 * transfer or the version page's update button. The checks read the image the watch installed and
 * the dialogs the page shows.
 */
package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferApi;
import com.teltario.mbsw.vivowatch_2.matrix.VersionActivity;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FWSyncherTest {
    /**
     * JUnit builds a new instance for each test, so server and imageStatus start fresh every time;
     * tearDown stops a started server.
     */
    private HttpServer server;
    /** The status the host answers an image's address with. */
    private int imageStatus = 200;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * A firmware download host on this machine: the info file with the MCU, BLE and EPO versions
     * it offers, and one image that it serves for each of their files.
     */
    private void serve(String mcu, String ble, String epo, byte[] image) throws Exception {
        // Each part's file name is fixed and its CRC is left empty. The image returned does not
        // depend on which file is asked for.
        String info = "{\"MCU\":{\"Ver\":\"" + mcu + "\",\"File\":\"mcu.bin\",\"CRC\":\"\"},"
                + "\"BLE\":{\"Ver\":\"" + ble + "\",\"File\":\"ble.bin\",\"CRC\":\"\"},"
                + "\"EPO\":{\"Ver\":\"" + epo + "\",\"File\":\"epo.dat\",\"CRC\":\"\"}}";
        // Port 0 lets the system pick a free port, which is read back into the URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith("FW_Info.txt") ? info.getBytes(StandardCharsets.UTF_8) : image;
            // The info file always answers 200. Only image requests take imageStatus, so a test
            // can fail the download alone.
            exchange.sendResponseHeaders(path.endsWith("FW_Info.txt") ? 200 : imageStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("fw.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** The page's newest message dialog, once one shows. */
    private static AlertDialog shownMessage() {
        assertTrue(StandInWatchLink.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 60_000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the version page and asks for updates, once the page's own version query is done. */
    private static ActivityController<VersionActivity> checkForUpdates() {
        ActivityController<VersionActivity> page = Robolectric.buildActivity(VersionActivity.class).setup();
        // The update button is pressed only once the command queue, which holds the page's version
        // query, is empty.
        assertTrue(StandInWatchLink.idleUntil(() -> CommandQueue.getInstance().getTaskSize() == 0, 60_000));
        page.get().findViewById(R.id.button_auto_update).performClick();
        return page;
    }

    @Test
    public void epoUpdateByWorkerTransfersTheFileOverDfu() throws Exception {
        // A fixed seed gives the same 6000 bytes on every run, and they are compared with what the
        // watch installed.
        byte[] epo = new byte[6000];
        new Random(1).nextBytes(epo);
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        serve("1.30", "2.0", "1.1", epo);
        // Sets the stored last check time to 0 before the worker command runs.
        UserConfigs.getInstance().setCheckNewFWDateTime(0);

        CommandQueue.getInstance().add(new CommandMessage(CommandMessage.ActionId.BT_COMMAND_EPO_UPDATE_BY_WORKER));

        assertTrue(StandInWatchLink.waitForRealTime(() -> watch.installedImage != null, 60_000));
        assertArrayEquals(epo, watch.installedImage);
        // The sixth entry of the device version list must become 1.1, the EPO version the host
        // offered.
        assertTrue(StandInWatchLink.waitForRealTime(() -> "1.1".equals(UserConfigs.getInstance().getPairedWatchDeviceVersion().get(5)), 10_000));
        assertTrue(StandInWatchLink.waitForRealTime(() -> CommandQueue.getInstance().getTaskSize() == 0, 10_000));
    }

    @Test
    public void aFaceFileTakesTheSameDfuPath() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        byte[] face = new byte[9000];
        new Random(2).nextBytes(face);

        // No host is involved: start takes the bytes directly and sends them over the same
        // transfer.
        DataTransferApi.getInstance().start(face);

        assertTrue(StandInWatchLink.waitForRealTime(() -> watch.installedImage != null, 60_000));
        assertArrayEquals(face, watch.installedImage);
    }

    @Test
    public void aFirmwareUpdateShowsTheVersionTheWatchInstalled() throws Exception {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        // The host offers MCU 1.31 (the watch has 1.30); the image names its version.
        byte[] mcu = Arrays.copyOf("MCU 1.31\0".getBytes(StandardCharsets.US_ASCII), 6000);
        serve("1.31", "2.0", "1.0", mcu);
        ActivityController<VersionActivity> page = checkForUpdates();
        // The first message offers the update, and its positive button starts it.
        shownMessage().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandInWatchLink.idleUntil(() -> watch.installedImage != null && !DataTransferApi.getInstance().isActivity(), 60_000));
        assertArrayEquals(mcu, watch.installedImage);

        // Opened again, the page shows what the watch now reports.
        page.pause().resume();
        assertTrue(StandInWatchLink.idleUntil(() -> CommandQueue.getInstance().getTaskSize() == 0, 60_000));
        ShadowLooper.idleMainLooper();
        assertEquals("1.31", ((TextView) page.get().findViewById(R.id.mcu_fw_value)).getText().toString());
    }

    @Test
    public void aNotFoundPageIsNotSentToTheWatch() throws Exception {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        // The host offers MCU 1.31 but answers the image's address with a "not found" page.
        imageStatus = 404;
        // The 404 body is 200 copies of a 36-byte HTML page, 7,200 bytes in all.
        serve("1.31", "2.0", "1.0", "<html><body>Not Found</body></html>\n".repeat(200).getBytes(StandardCharsets.US_ASCII));
        ActivityController<VersionActivity> page = checkForUpdates();
        AlertDialog release = shownMessage();
        release.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits for whichever comes first: an installed image, or a showing dialog other than the
        // one that offered the release.
        assertTrue(StandInWatchLink.idleUntil(() -> watch.installedImage != null
                || (ShadowDialog.getLatestDialog() != release && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()), 60_000));
        assertNull(watch.installedImage);
        TextView message = shownMessage().findViewById(android.R.id.message);
        assertEquals(page.get().getString(R.string.update_fw_error_internet), message.getText().toString());
    }

    @Test
    public void anOlderImageIsNotOffered() throws Exception {
        ConnectedWatch.connectAndConfigure(ConnectedWatch.newWatch(0));
        // BLE 1.5 is older than the watch's 2.0 though its second segment is bigger.
        serve("1.30", "1.5", "1.0", new byte[6000]);

        ActivityController<VersionActivity> page = checkForUpdates();

        TextView message = shownMessage().findViewById(android.R.id.message);
        // With nothing newer offered, the page shows the no-new-version message and FWSyncher is
        // not left updating.
        assertEquals(page.get().getString(R.string.device_update_no_new_version), message.getText().toString());
        assertFalse(FWSyncher.Companion.getInstance().isUpdating());
    }
}
