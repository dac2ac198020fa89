/*
 * Shows the phone's current position on a Google map and lets the user share a snapshot of it. On
 * create it makes sure GPS is on, sending the user to the system location settings if not, and
 * makes sure the tracker service is running. It then shows a wait dialog and requests the map
 * asynchronously, and onMapReady stores the map and dismisses the dialog. While the screen is
 * resumed, a Handler runnable keeps reading the location from the service's current instance and,
 * once both a fix and the map exist, centres the camera and drops a marker. The share button
 * snapshots the map, writes it as a PNG to the public Pictures directory and opens a send chooser
 * for that file.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.gps;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

public class GoogleLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    private final String TAG = Tag.Companion.getHEADER() + GoogleLocationActivity.class.getSimpleName();

    /**
     * Null until onMapReady runs; the polling loop skips drawing while it is null.
     */
    GoogleMap map;
    /**
     * Shown in onCreate before getMapAsync so that onMapReady can dismiss it once the map is
     * available.
     */
    ProgressDialog progressDialog = null;

    /**
     * Last fix copied from the tracker service; it keeps its previous value on any poll where the
     * service instance is null.
     */
    LatLng currentLocation = null;

    /**
     * Cleared after the first camera move and marker, so later polls only refresh currentLocation
     * and never move the camera or add another marker.
     */
    boolean firstTimeGetLocation = true;

    /**
     * Created lazily in onResume on the main thread and reused across resumes; its queue is
     * emptied in onPause.
     */
    Handler mUpdateLocationHandler;
    UserConfigs mUserConfigs;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);

        progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_self_location);
        mUserConfigs = UserConfigs.getInstance();

        initialToolBar();
        // May launch the location settings screen for a result, in which case the service is
        // started later from onActivityResult.
        checkGpsPermission();

        if (GoogleLocationTrackerService.getCurrentInstance() != null) {
            // Reads a fix that is already known so it is in place before the first poll.
            currentLocation = GoogleLocationTrackerService.getCurrentInstance().getCurrentLocation();
        }


        progressDialog = ProgressDialog.show(this, "", getResources().getText(R.string.progress_wait));

        MapFragment mapFragment = ((MapFragment) getFragmentManager()
                .findFragmentById(R.id.map));

        mapFragment.getView().setClickable(false);
        // onMapReady is called later; until then map stays null.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume]");


        if (mUpdateLocationHandler == null) {
            mUpdateLocationHandler = new Handler();
        }
        // Posts a fresh polling loop on every resume; because onPause removes all callbacks, only
        // one loop is queued at a time.
        startUpdateLocation();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "[startUpdateLocation] destroy");
        if (mUpdateLocationHandler != null) {
            // A null token removes every pending runnable, which stops the self-rescheduling poll
            // while the activity is not in the foreground.
            mUpdateLocationHandler.removeCallbacksAndMessages(null);

        }
        super.onPause();
    }


    private void initialToolBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.component_ico_back);
        setSupportActionBar(toolbar);

        ImageView toolbarBtn = (ImageView) toolbar.findViewById(R.id.toolbar_btn);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(Color.WHITE);
        toolbarTitle.setText(getString(R.string.more_location));

        toolbarBtn.setImageResource(R.drawable.component_ico_share);
        // Sharing goes through an asynchronous map snapshot rather than a direct capture.
        toolbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMap();
            }
        });

        // Valid only after setSupportActionBar above; calling it earlier would return no action
        // bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        // The up arrow is handled in onOptionsItemSelected through android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void drawPosition() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentLocation != null) {
                    // The marker goes at whatever currentLocation holds when this runnable runs.
                    map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_point)).position(currentLocation));
                }
            }
        });
    }

    // Polls the tracker service every 10 seconds; the camera is centred only on the first fix
    private void startUpdateLocation() {
        mUpdateLocationHandler.post(new Runnable() {

            @Override
            public void run() {

                try {
                    if (GoogleLocationTrackerService.getCurrentInstance() != null) {

                        currentLocation = GoogleLocationTrackerService.getCurrentInstance().getCurrentLocation();
                    }

                    if (currentLocation != null && map != null) {

                        if(firstTimeGetLocation) {

                            // Zoom level 15 is applied only on this first centring.
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));
                            drawPosition();
                            firstTimeGetLocation = false;
                        }

                    } else {
                        Log.d(TAG, "[startUpdateLocation] currentLocation is null");

                    }

                } catch (Exception e) {
                    Log.e(TAG, "[startUpdateLocation] error =" + e.toString());
                } finally {
                    // Runs in finally so the loop reschedules itself even after an exception; for
                    // example, a poll at 0 ms queues the next one at 10000 ms.
                    mUpdateLocationHandler.postDelayed(this, 10000);
                }


            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                // Reached on return from the location settings screen. The result code is not
                // inspected, and the service is started whenever it is not already running.
                case CommonConstants.REQUEST_ENABLE_GPS:
                    if (isServiceRunning("com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleLocationTrackerService") == false) {

                        startService(new Intent(GoogleLocationActivity.this, GoogleLocationTrackerService.class));
                        Log.d(TAG, "[start GoogleLocationTrackerService] ");

                    }
                    break;
                default:
                    Log.d(TAG, "[onActivityResult] do not fit any type");
                    break;

            }
        } catch (Exception e) {
            Log.e(TAG, "[onActivityResult] error=" + e.toString());
        }
    }

    private void checkGpsPermission() {

        if (isPhoneOpenGPS() == false) {
            Log.w(TAG, " {checkGpsPermission} gps function failed");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            startActivityForResult(intent, CommonConstants.REQUEST_ENABLE_GPS);
        } else {
            Log.d(TAG, " {checkGpsPermission} switch ON");

            if (isServiceRunning("com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleLocationTrackerService") == false) {
                startService(new Intent(GoogleLocationActivity.this, GoogleLocationTrackerService.class));
            }
        }
    }

    public boolean isServiceRunning(String service) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service. The loop matches by full class name
        // and returns false when the list is empty.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo app : runningServiceInfos) {
            if (service.equals(app.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isPhoneOpenGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a phone with just network location enabled is
        // treated as having GPS off.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gps) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Finishes on the up arrow but still passes the item to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }



    private void shareMap(){

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {

                try {
                    share(snapshot);

                } catch (Exception ex) {
                    Log.e(TAG, "[onSnapshotReady] ex: " + ex.toString());
                }
            }
        };

        // The bitmap arrives later in the callback; any exception from share is caught and logged
        // there.
        map.snapshot(callback);
    }



    private void share(Bitmap bitmap) {
        try {
            if (bitmap == null) {
                Log.w(TAG, "[share] Null arg.");
                return;
            }

            // The file name is fixed, so each share overwrites the previous image.
            Uri imgUri = Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/HealthConnectTempShareImage.png");
            // The image must be fully written before the intent below hands out its Uri.
            saveTempImg(bitmap, imgUri);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            startActivity(Intent.createChooser(intent, "Share"));

        } catch (Exception e) {
            Log.e(TAG, "[share] ex: " + e.toString());
        }
    }

    private void saveTempImg(Bitmap bitmap, Uri imgUri) {
        FileOutputStream fos = null;

        try {

            // Converts the Android Uri to a java.net.URI because the File constructor needs a
            // file-scheme URI.
            URI imgURI = new URI(imgUri.toString());
            File file = new File(imgURI);
            fos = new FileOutputStream(file);

            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);


        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "[saveTempImg] ex: " + e.toString());
            // Rethrown so that share's catch aborts before the chooser is started.
            throw new RuntimeException(e);
        } finally {
            // Closed in finally so the stream is released even when compress throws.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "[saveTempImg.finally] ex: " + e.toString());
                }
            }
        }
    }
}
