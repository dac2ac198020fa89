package com.teltario.mbsw.vivowatch_2.libs.face;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import net.jpountz.lz4.LZ4FrameInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A custom face file is the picture with its masks (app assets) drawn over it, then the face
 * template (an app asset) with the fields' places written into it, for each template the editor
 * offers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceFileHandlerTest {
    @Test
    public void everyTemplateMakesAFaceFileForSlot10() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WatchFace[] faces = {
                new WatchFaceV0.Builder().build(true, true, true, true),
                new WatchFaceV1.Builder().build_1(true, true, true, true),
                new WatchFaceV1.Builder().build_2(true, false, true, true),
                new WatchFaceV1.Builder().build_3(true, true, true, true)};
        for (WatchFace face : faces) {
            face.setFace(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
            byte[] file = new FaceFileHandler.Builder(app).build(face).genFile();

            byte[] surface = new LZ4FrameInputStream(new ByteArrayInputStream(file, 16, file.length - 16)).readAllBytes();
            int template;
            try (InputStream in = app.getAssets().open(face.getBinFile())) {
                template = in.readAllBytes().length;
            }
            // Header (16 bytes), the 320x300 RGB_565 picture, then the template.
            assertEquals(face.getBinFile(), 16 + 320 * 300 * 2 + template, surface.length);
            assertEquals(10, surface[7]);
        }
    }
}
