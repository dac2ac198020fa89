/*
 * Covers the watch-face screens under Robolectric with native graphics, against a StandInWatch
 * reached through StandInWatchLink and a CloudServerStandIn that serves files from a temporary
 * folder. setUp clears process-wide singletons by reflection, empties the command queue and the
 * sync flag, and writes two server faces plus a JSON list of their IDs into that folder. The
 * helpers open the face page only once it has read the watch, and apply a server face through the
 * add dialog's fourth item. Tests then check slot numbers in result intents, the FaceIDs string
 * stored for the paired watch, and the bytes the watch received, which vfw can rebuild exactly.
 */
package com.teltario.mbsw.vivowatch_2.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.crop.CropRequest;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.face.FaceUpdateManager;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceDatabase;
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceDao;
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceDatabase;
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity;
import com.teltario.mbsw.vivowatch_2.libs.widget.carousel.CarouselLayoutManager;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.repository.SurfaceRepo;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import net.jpountz.lz4.LZ4FrameOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The face page shows the watch's face in use; another face, centred and applied, is set on the
 * watch; adding a face opens the camera, the collected faces or the server's faces; a cropped
 * picture and the server's faces reach the watch's slots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetFaceActivityTest {
    /**
     * Server face IDs in hex; their order in this array decides the slot vfw writes into each
     * file, 11 for the first and 12 for the second.
     */
    private static final String[] SERVER_FACES = {"4200000000000100", "4200000000000200"};
    /**
     * Its root is the folder the server serves from, and it also holds the pictures the tests
     * pick.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server over its own
     * folder.
     */
    private CloudServerStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // The database objects and face singletons of an earlier test in this process point at
        // that test's files; earlier work may have left a sync flagged or commands queued.
        java.lang.reflect.Field database = com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        // Nulling the static instance makes the next getDatabase call build a new database for
        // this test.
        database.set(null, null);
        java.lang.reflect.Field manager = FaceUpdateManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        // The face manager is dropped in the same way, so it is rebuilt on first use instead of
        // keeping an earlier test's state.
        manager.set(null, null);
        // The event bus too: its main-thread poster stays busy for good when an earlier test's
        // looper was reset with one of its events pending, and then delivers nothing.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ExtendFaceDatabase.Companion.getInstance().release();
        SurfaceRepo.Companion.setINSTANCE(null);
        // Left set, the syncing flag from an earlier test would make this test's pages act as if a
        // sync were still running.
        BleStatus.getInstance().setBleSyncing(false);
        // Drops commands an earlier test queued, so the getTaskSize() == 0 waits in this test
        // measure only its own commands.
        CommandQueue.getInstance().removeAll();
        // The download server offers two faces, each with its watch file and picture.
        for (String id : SERVER_FACES) {
            // Each face gets a watch file under face/file/ and a one-byte picture under face/img/,
            // both keyed by its ID.
            serve("face/file/" + id + ".vfw", vfw(id));
            serve("face/img/" + id + ".png", new byte[]{1});
        }
        // Produces ["4200000000000100","4200000000000200"], the list the server-faces page reads
        // first.
        serve("face/face_list.json", ("[\"" + String.join("\",\"", SERVER_FACES) + "\"]").getBytes(StandardCharsets.UTF_8));
        cloud = new CloudServerStandIn(folder.getRoot());
        cloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Writes the bytes under the folder root at the given relative path, creating parent
     * directories as needed.
     */
    private void serve(String path, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** A server face's watch file, packed as the app packs its own: for slot 11 + its place, its id first, then noise. */
    private static byte[] vfw(String id) throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (LZ4FrameOutputStream out = new LZ4FrameOutputStream(packed)) {
            // Everything written to out up to the end of the try block is compressed into one LZ4
            // frame in packed.
            out.write("VFWWFSA".getBytes(StandardCharsets.US_ASCII));
            // write(int) emits a single byte: 11 for the first server face and 12 for the second.
            out.write(11 + Arrays.asList(SERVER_FACES).indexOf(id));
            out.write(new byte[8]);
            byte[] face = new byte[4096];
            // A fixed seed of 7 makes every call produce the same 4096 bytes, so vfw(id) can be
            // compared byte for byte with what the watch installed.
            new java.util.Random(7).nextBytes(face);
            // putLong overwrites the first 8 of those bytes with the ID parsed from hex, which
            // makes the two faces' files differ.
            out.write(ByteBuffer.wrap(face).putLong(Long.parseLong(id, 16)).array());
        }
        // The result is an 8-byte ASCII tag, then 8 zero bytes, then the LZ4 frame. 16 +
        // packed.size() is exactly the room all three need.
        return ByteBuffer.allocate(16 + packed.size()).put("VFWBYLZ4".getBytes(StandardCharsets.US_ASCII))
                .put(new byte[8]).put(packed.toByteArray()).array();
    }

    /**
     * The stored FaceIDs string for the paired watch is split on ';', so list index n is the ID
     * recorded for slot n.
     */
    private static List<String> deviceFaceIds() {
        return Arrays.asList(new DailyDataRepository(RuntimeEnvironment.getApplication())
                .queryDeviceInfoEntityByDeviceId(UserConfigs.getInstance().getPairedWatchSerialNumber()).getFaceIDs().split(";"));
    }

    /** Opens the face page once it shows the face in use and has read all the watch's slots. */
    private static ActivityController<SetFaceActivity> openFacePage(StandInWatchLink link) {
        ActivityController<SetFaceActivity> controller = Robolectric.buildActivity(SetFaceActivity.class).setup();
        TextView status = controller.get().findViewById(R.id.tv_status);
        String current = controller.get().getString(R.string.face_note_current);
        // The page counts as ready once three things hold: the status reads the current-face note,
        // link.wrote(0x26) is true, and the command queue is empty. Waiting for all three keeps
        // the caller's next clicks from racing commands still in flight.
        assertTrue(StandInWatchLink.idleUntil(() -> current.equals(status.getText().toString())
                && link.wrote(0x26) && CommandQueue.getInstance().getTaskSize() == 0, 60_000));
        return controller;
    }

    /** From the face page: add, the server's faces, pick the one at the given place, apply. */
    private static AsusFaceListActivity applyServerFace(SetFaceActivity page, int place) {
        page.findViewById(R.id.tv_edit).performClick();
        // Item 3 of the add dialog is the one that opens the server-faces page, as the add-sources
        // test checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(page).getNextStartedActivity();
        AsusFaceListActivity list = Robolectric.buildActivity(AsusFaceListActivity.class, intent).setup().get();
        // The page's title and its apply button read.
        for (int id : new int[]{R.id.tv_title_asus_face, R.id.iv_asus_face_confirm}) assertTrue(((TextView) list.findViewById(id)).length() > 0);
        RecyclerView grid = list.findViewById(R.id.rv_face_list);
        // The grid is filled after the face list is downloaded, so this waits until one child
        // shows for each served face.
        assertTrue(StandInWatchLink.idleUntil(() -> grid.getChildCount() == SERVER_FACES.length, 60_000));
        grid.getChildAt(place).performClick();
        list.findViewById(R.id.iv_asus_face_confirm).performClick();
        // The list page finishes once the chosen face has been sent and applied, and its result
        // intent then carries the slot.
        assertTrue(StandInWatchLink.idleUntil(list::isFinishing, 60_000));
        return list;
    }

    @Test
    public void centredFaceIsSetOnTheWatch() throws Exception {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        // The watch reports all its face slots: eight default faces, 8 and 9 spare, 10 the
        // customised face (empty), 11 an added one.
        watch.faces.clear();
        // Slot 10 is set to -1 to mark it empty; every other slot s holds ID s + 1, so slot 0
        // holds 1 and slot 11 holds 12.
        for (long slot = 0; slot < 12; slot++) watch.faces.add(slot == 10 ? -1L : slot + 1);
        watch.currentFace = 2;
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        SetFaceActivity activity = Robolectric.buildActivity(SetFaceActivity.class).setup().get();
        RecyclerView faces = activity.findViewById(R.id.rv_face_list);
        WatchFaceAdapter adapter = (WatchFaceAdapter) faces.getAdapter();
        TextView status = activity.findViewById(R.id.tv_status);
        String current = activity.getString(R.string.face_note_current);
        // Same readiness wait as openFacePage, with the added need for at least two faces so there
        // is a face to move to.
        assertTrue(StandInWatchLink.idleUntil(() -> current.equals(status.getText().toString()) && adapter.getItemCount() >= 2
                && link.wrote(0x26) && CommandQueue.getInstance().getTaskSize() == 0, 60_000));
        // The carousel draws the centred face.
        assertTrue(faces.getHeight() > 0 && faces.getChildCount() > 0);

        // Scrolling to position 5 centres that face, and only then does the confirm button show.
        faces.scrollToPosition(5);
        assertTrue(StandInWatchLink.idleUntil(() -> activity.findViewById(R.id.iv_confirm).isShown(), 60_000));
        activity.findViewById(R.id.iv_confirm).performClick();
        // Reads the slot of the face at position 5, which the watch must then report as its
        // current face.
        int slot = adapter.getWatchFaceList().get(5).getSlotId();
        // Ends once the app has the watch's reply: a command still waiting for it when the next test
        // starts kills the shared GATT command thread, which that test's page then writes to.
        assertTrue(StandInWatchLink.idleUntil(() -> watch.currentFace == slot && CommandQueue.getInstance().getTaskSize() == 0, 20_000));
    }

    @Test
    public void addSourcesOpenTheCameraTheCollectedAndTheServerFaces() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted up front so the camera item opens its activity straight
        // away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With version "1.30" the add dialog offers four items, indexed as in screens.
        UserConfigs.getInstance().setPairedWatchDeviceVersion(Arrays.asList("1.30", "1.0"));
        SetFaceActivity activity = Robolectric.buildActivity(SetFaceActivity.class).setup().get();
        // Indexes match the dialog's items. Item 1 picks a picture and needs a result to go on, as
        // the cropped-picture test shows, so its null entry is skipped.
        Class<?>[] screens = {WatchFaceCameraActivity.class, null, CollectFaceListActivity.class, AsusFaceListActivity.class};
        for (int item = 0; item < screens.length; item++) {
            if (screens[item] == null) continue;
            activity.findViewById(R.id.tv_edit).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[item].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[item], intent).setup().get();
            // Each started screen must build and show its content view from the intent it was
            // started with.
            assertTrue(screens[item].getName(), screen.findViewById(android.R.id.content).isShown());
        }
    }

    @Test
    public void aVersionThatIsNoNumberOffersTheFirstThreeSources() {
        // "1.30.1" is not a single number; with it the dialog lists only three items, against four
        // for "1.30" in the test above.
        UserConfigs.getInstance().setPairedWatchDeviceVersion(Arrays.asList("1.30.1", "1.0"));
        SetFaceActivity activity = Robolectric.buildActivity(SetFaceActivity.class).setup().get();
        activity.findViewById(R.id.tv_edit).performClick();
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void aCroppedPictureAndThenAServerFaceAreInstalledListedAndApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions let the gallery pick and the picture file be read without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(ConnectedWatch.newWatch(0));
        StandInWatch watch = link.watch;
        ActivityController<SetFaceActivity> controller = openFacePage(link);
        SetFaceActivity page = controller.get();
        // A plain blue 400×400 PNG is written to the folder and used as the gallery pick.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File picture = new File(folder.getRoot(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Add, a picture from the gallery, then crop and confirm the face's editor.
        page.findViewById(R.id.tv_edit).performClick();
        // Item 1 starts the picture pick; the reply below hands it the file's Uri as if the user
        // chose it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After receiving the picture, the face page starts the crop screen.
        Intent cropIntent = shadowOf(page).getNextStartedActivity();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        com.teltario.mbsw.vivowatch_2.libs.crop.CropView cropView = crop.findViewById(R.id.cropView);
        // The crop view loads its bitmap asynchronously, so the confirm click waits for it.
        assertTrue(StandInWatchLink.idleUntil(() -> cropView.getBitmap() != null, 60_000));
        crop.findViewById(R.id.iv_crop_confirm).performClick();
        // The first click confirms the crop and the second confirms the face editor that follows.
        crop.findViewById(R.id.iv_editor_confirm).performClick();

        assertTrue(StandInWatchLink.idleUntil(crop::isFinishing, 60_000));
        // The cropped picture becomes the face in slot 10, and the stored ID list records it
        // there.
        assertEquals(10, shadowOf(crop).getResultIntent().getIntExtra(SetFaceActivity.KEY_FACE_ID, -1));
        assertEquals("4300000000000000", deviceFaceIds().get(10));
        // The watch took the face file (LZ4-packed; FaceFileHandlerTest reads it further).
        assertEquals("VFWBYLZ4", new String(watch.installedImage, 0, 8, StandardCharsets.US_ASCII));

        // Back on the face page, a server face is applied beside the own picture.
        controller.pause();
        // Pausing, delivering the crop result and resuming mirrors a return from the crop screen
        // to the face page.
        shadowOf(page).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        controller.resume();
        AsusFaceListActivity list = applyServerFace(page, 1);
        // Place 1 in the server list gives slot 11 + 1 = 12 on this watch's firmware.
        assertEquals(12, shadowOf(list).getResultIntent().getIntExtra(SetFaceActivity.KEY_FACE_ID, -1));
        // The face page reads the watch again: it lists both, the server face in use.
        SetFaceActivity again = openFacePage(link).get();
        RecyclerView faces = again.findViewById(R.id.rv_face_list);
        WatchFaceAdapter adapter = (WatchFaceAdapter) faces.getAdapter();
        assertTrue(adapter.getWatchFaceList().stream().anyMatch(face -> face.getSlotId() == 10)
                && adapter.getWatchFaceList().stream().anyMatch(face -> face.getSlotId() == 12));
        CarouselLayoutManager carousel = (CarouselLayoutManager) faces.getLayoutManager();
        // The centred item must become slot 12, the face applied last.
        assertTrue(StandInWatchLink.idleUntil(() -> adapter.getWatchFaceList().get(carousel.getCenterItemPosition()).getSlotId() == 12, 60_000));
    }

    @Test
    public void theTemplatePreviewShowsTheCroppedPicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File picture = new File(folder.getRoot(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The request is built by hand so the crop screen opens without going through the face
        // page.
        CropRequest request = new CropRequest(1, Uri.fromFile(new File(folder.getRoot(), "crop.png")), Uri.fromFile(picture));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra(CropActivity.Companion.getKEY_CROP_REQUEST(), request);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        com.teltario.mbsw.vivowatch_2.libs.crop.CropView cropView = crop.findViewById(R.id.cropView);
        assertTrue(StandInWatchLink.idleUntil(() -> cropView.getBitmap() != null, 60_000));

        crop.findViewById(R.id.iv_crop_confirm).performClick();

        // The template preview is built after the crop confirm; the view is looked up anew on each
        // poll because it may appear only then.
        assertTrue(StandInWatchLink.idleUntil(() -> {
            ImageView face = crop.findViewById(R.id.iv_surface);
            return face != null && face.getDrawable() != null;
        }, 20_000));
    }

    @Test
    public void theTemplatePreviewIsRebuiltAfterARotation() throws Exception {
        File picture = new File(folder.getRoot(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 400×400 bitmap is enough here, since only the rebuilt preview is checked.
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropRequest request = new CropRequest(1, Uri.fromFile(new File(folder.getRoot(), "crop.png")), Uri.fromFile(picture));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra(CropActivity.Companion.getKEY_CROP_REQUEST(), request);
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        // The second pass runs on the recreated activity, repeating the load, the crop confirm and
        // the wait for the preview.
        for (int turn = 0; turn < 2; turn++) {
            CropActivity crop = controller.get();
            com.teltario.mbsw.vivowatch_2.libs.crop.CropView cropView = crop.findViewById(R.id.cropView);
            assertTrue(StandInWatchLink.idleUntil(() -> cropView.getBitmap() != null, 60_000));
            crop.findViewById(R.id.iv_crop_confirm).performClick();
            // The iv_o2 view existing means the preview has been inflated.
            assertTrue(StandInWatchLink.idleUntil(() -> crop.findViewById(R.id.iv_o2) != null, 20_000));
            // Turned once the preview shows.
            if (turn == 0) controller.recreate();
        }
        // The rebuilt preview follows the rebuilt screen's choices: SpO2 ticked and unticked.
        controller.get().findViewById(R.id.cb_o2).performClick();
        controller.get().findViewById(R.id.cb_o2).performClick();
        // Ticking and then unticking must end with the SpO2 view GONE, so the rebuilt screen's
        // checkbox has to drive the rebuilt preview.
        assertEquals(android.view.View.GONE, controller.get().findViewById(R.id.iv_o2).getVisibility());
    }

    @Test
    public void serverFacesAreListedDownloadedAndApplied() throws Exception {
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(ConnectedWatch.newWatch(0));
        ActivityController<SetFaceActivity> controller = openFacePage(link);

        // Firmware before 1.84 takes a server face at its place in the list + 11.
        AsusFaceListActivity list = applyServerFace(controller.get(), 1);

        // Place 1 gives slot 11 + 1 = 12.
        assertEquals(12, shadowOf(list).getResultIntent().getIntExtra(SetFaceActivity.KEY_FACE_ID, -1));
        String applied = deviceFaceIds().get(12);
        // The ID stored for slot 12 must be one of the served faces.
        assertTrue(Arrays.asList(SERVER_FACES).contains(applied));
        // Because vfw is deterministic, rebuilding the applied face's file must give the exact
        // bytes the watch installed.
        assertArrayEquals(vfw(applied), link.watch.installedImage);
        // Back on the face page the carousel holds it.
        controller.pause();
        // The list's own intent is passed back as the request so the face page takes the result as
        // a reply to that start.
        shadowOf(controller.get()).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        controller.resume();
        WatchFaceAdapter adapter = (WatchFaceAdapter) ((RecyclerView) controller.get().findViewById(R.id.rv_face_list)).getAdapter();
        assertTrue(StandInWatchLink.idleUntil(() -> adapter.getWatchFaceList().stream().anyMatch(face -> face.getSlotId() == 12), 60_000));
    }

    @Test
    public void aDeletedFacesSlotTakesTheNextServerFace() throws Exception {
        // Firmware 1.84 and later keeps added faces from slot 8, and a new one goes to the first empty slot.
        StandInWatch watch = new StandInWatch("HC-A05", "SN0001", "1.90,1.0,2.0,1.0,1.0,1.0,1.0,1.0,1.0", 80, 0);
        // Slot 8 starts out holding the first server face, so there is an added face to delete.
        watch.faces.set(8, Long.parseLong(SERVER_FACES[0], 16));
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);
        SetFaceActivity page = openFacePage(link).get();
        RecyclerView faces = page.findViewById(R.id.rv_face_list);
        // The page must list nine faces, the one in slot 8 among them.
        assertTrue(StandInWatchLink.idleUntil(() -> faces.getAdapter().getItemCount() == 9, 60_000));

        // Centring position 8 brings up the delete button for that face.
        faces.scrollToPosition(8);
        assertTrue(StandInWatchLink.idleUntil(() -> page.findViewById(R.id.iv_delete).isShown(), 60_000));
        page.findViewById(R.id.iv_delete).performClick();
        // Deletion waits for confirmation; the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandInWatchLink.idleUntil(() -> faces.getAdapter().getItemCount() == 8 && CommandQueue.getInstance().getTaskSize() == 0, 60_000));
        // The watch marks the emptied slot as -1.
        assertEquals(-1L, (long) watch.faces.get(8));

        AsusFaceListActivity list = applyServerFace(page, 1);

        // On this firmware the new face goes to slot 8, the first empty slot, rather than to 11 +
        // its place.
        assertEquals(8, shadowOf(list).getResultIntent().getIntExtra(SetFaceActivity.KEY_FACE_ID, -1));
        // The installed bytes must match vfw for the ID now recorded in slot 8.
        assertArrayEquals(vfw(deviceFaceIds().get(8)), watch.installedImage);
    }

    @Test
    public void aCollectedFaceDeletedMeanwhileLeavesTheListAndIsNotApplied() throws Exception {
        ConnectedWatch.connectAndConfigure(ConnectedWatch.newWatch(0));
        // Released first, as setUp does for the extended face database, so getInstance below is
        // used fresh.
        SurfaceDatabase.Companion.getInstance().release();
        SurfaceDao dao = SurfaceDatabase.Companion.getInstance().surfaceDao();
        // The entity belongs to the paired serial and carries a zeroed 320×300×2-byte picture.
        SurfaceEntity face = new SurfaceEntity(UserConfigs.getInstance().getPairedWatchSerialNumber(), 1, -1, "",
                new byte[320 * 300 * 2], new byte[0], "released", "");
        onOtherThread(() -> dao.insertSurface(face));
        ActivityController<CollectFaceListActivity> controller = Robolectric.buildActivity(CollectFaceListActivity.class).setup();
        CollectFaceListActivity list = controller.get();
        RecyclerView grid = list.findViewById(R.id.rv_face_list);
        // Waits until the one saved face shows and the watch commands queued on opening have
        // finished.
        assertTrue(StandInWatchLink.idleUntil(() -> grid.getChildCount() == 1 && CommandQueue.getInstance().getTaskSize() == 0, 60_000));
        grid.getChildAt(0).performClick();

        // The face is deleted while the page is left; back on it, the list is read again.
        onOtherThread(() -> dao.delete(face));
        // Pause then resume makes the page read its list again, now with the face gone.
        controller.pause().resume();
        assertTrue(StandInWatchLink.idleUntil(() -> grid.getAdapter().getItemCount() == 0, 20_000));
        list.findViewById(R.id.iv_history_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // With the selected face deleted, confirming must not apply anything, so the page stays
        // open.
        assertFalse(list.isFinishing());
    }

    /**
     * Runs the work on a new thread and joins it, so database calls stay off the main thread and
     * finish before the next step.
     */
    private static void onOtherThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }
}
