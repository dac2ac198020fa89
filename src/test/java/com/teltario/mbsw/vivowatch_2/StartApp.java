package com.teltario.mbsw.vivowatch_2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program: {@code mvn -q test -Dtest=StartApp}. Opens the launcher activity under
 * Robolectric as a fresh install would, follows each screen that it opens (up to four), prints
 * the text each one shows and draws it into target/start-N-Name.png. Not matched by surefire's
 * default includes, so {@code mvn test} does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; screen <= 4 && intent != null; screen++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            intent = null;
            // Background work (loading, the cloud, the watch) posts back to the main thread.
            for (int i = 0; i < 200 && intent == null; i++) {
                ShadowLooper.idleMainLooper();
                intent = shadowOf(app).getNextStartedActivity();
                if (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    // The system's permission dialog: the user allows what is asked.
                    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                    System.out.println("== allows " + String.join(", ", request.requestedPermissions));
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                            new int[request.requestedPermissions.length]);
                    intent = null;
                }
                if (intent == null) Thread.sleep(50);
            }
            show(screen, activity);
            if (intent != null && intent.getComponent() == null) {
                System.out.println("== opens outside the app: " + intent);
                intent = null;
            }
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        print(root);
        File f = new File("target/start-" + screen + "-" + name + ".png");
        draw(root, f);
        System.out.println("== picture: " + f.getAbsolutePath());
    }

    /** Draws a window's view into a PNG file; the tests that look at a screen call it too. */
    public static void draw(View root, File f) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println("  " + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }
}
