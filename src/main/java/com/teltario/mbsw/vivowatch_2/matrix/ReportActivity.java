/*
 * Shows a one-tab report screen and lets the user share it as an image. onCreate inflates the
 * layout and keeps the tab container as mTotalView. It then builds the toolbar and places a
 * TabHostBase fragment, holding a blood-pressure report tab, into that same container. The share
 * button draws mTotalView into a bitmap and writes it as a PNG to a fixed file in the public
 * Pictures directory. It then passes that file URI to an ACTION_SEND chooser.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterDialog;
import com.teltario.mbsw.vivowatch_2.matrix.report.ReportFragment_BloodPressure;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

public class ReportActivity extends AppCompatActivity {
    private static final String LOG_TAG = ReportActivity.class.getSimpleName();

    /**
     * Refilled on each initialTabHost call and handed to TabHostBase, which builds one tab per
     * entry.
     */
    ArrayList<TabInfo> TabInfoList = new ArrayList<TabInfo>();

    /**
     * This is the same tab_container that initialTabHost fills with the tab host fragment, so the
     * shared image shows the tab content currently on screen.
     */
    LinearLayout mTotalView = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        mTotalView = (LinearLayout) findViewById(R.id.tab_container);

        initialToolBar();
        initialTabHost();
    }

    private void initialToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.component_ico_back);
        // This must come before getSupportActionBar further down, so that call returns the action
        // bar backed by this toolbar.
        setSupportActionBar(toolbar);

        ImageView toolbarBtn = (ImageView) toolbar.findViewById(R.id.toolbar_btn);
        ImageView toolbarBtn2 = (ImageView) toolbar.findViewById(R.id.toolbar_btn2);
        TextView toolbarTittle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTittle.setTextColor(Color.WHITE);
        toolbarTittle.setText(getString(R.string.toolbar_title_summary));
        toolbarBtn.setImageResource(R.drawable.component_ico_share);
        toolbarBtn2.setImageResource(R.drawable.component_ico_filiter);
        // INVISIBLE hides the filter button but keeps its space in the toolbar. An invisible view
        // gets no touches, so the listener below does not fire while it stays hidden.
        toolbarBtn2.setVisibility(View.INVISIBLE);

        //
        // For share
        //
        toolbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Size is read at click time, after layout. The helper takes height before
                    // width. A zero width or height makes Bitmap.createBitmap throw, and the catch
                    // below only logs it.
                    Bitmap viewBitmap = getBitmapFromView(mTotalView, mTotalView.getHeight(), mTotalView.getWidth());

                    share(viewBitmap);
                } catch (Exception ex) {
                    LogHelper.e(LOG_TAG, "[share] error = " + ex.toString());
                }
            }
        });


        //
        // For Filter Dialog
        //
        toolbarBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataFilterDialog mFilter = new DataFilterDialog(ReportActivity.this, "filter_category_heart_rate");
                mFilter.showFilterDialog();
            }
        });

        ActionBar actionbar = getSupportActionBar();
        // The built-in title is hidden so only toolbar_title shows. Home-as-up shows the back
        // icon, which onOptionsItemSelected handles.
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);


    }

    private void initialTabHost() {
        // The launching intent's extras, which may be null, become the report tab's arguments, so
        // the caller decides what the fragment shows.
        Bundle bundleBp = getIntent().getExtras();

        // Clearing first keeps a repeated call from adding a duplicate tab.
        TabInfoList.clear();
        TabInfoList.add(new TabInfo("tab1", getString(R.string.toolbar_title_report), ReportFragment_BloodPressure.class,
                bundleBp));


        TabHostBase mTabHostBase = new TabHostBase(TabInfoList);
        // ARGB colour string: white with alpha 0xB3 (179 of 255, about 70%), used for the selected
        // tab.
        mTabHostBase.mSelectTabColor = "#B3FFFFFF";

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();

        // replace removes any fragment already in tab_container. commit schedules the transaction
        // to run later on the main thread.
        fragTransaction.replace(R.id.tab_container, mTabHostBase, "fragmentDiary");
        fragTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The navigation icon arrives as android.R.id.home. The activity finishes, and super still
        // receives the item.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Allocates a width-by-height ARGB_8888 bitmap, note the height-first parameter order, and
     * draws the view into it. Without a background drawable the canvas is first filled white, so
     * areas the view leaves transparent come out white in the PNG.
     */
    private Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Unlike getBitmapFromView, this lays the view out at (0,0) with its measured size before
     * drawing, which moves the view. The bitmap size comes from the arguments, so content beyond
     * them is clipped.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);


        return b;
    }

    private void share(@NonNull Bitmap bitmap) {
        try {
            if (bitmap == null) {
                LogHelper.w(LOG_TAG, "[share] Null arg.");
                return;
            }

            //
            // Save image temporarily.
            //
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            // Because the name is fixed, each share overwrites the previous image.
            String fname = "HealthConnectTempReportShareImage.png";
            Uri imgShareUri = Uri.parse("file://" + dir + "/" + fname);

            saveTempImg(bitmap, imgShareUri);

            //
            // Start sharing.
            //
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgShareUri);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception ex) {
            LogHelper.e(LOG_TAG, "[share] ex: " + ex.toString());
        }
    }

    private void saveTempImg(@NonNull Bitmap bmp, @NonNull Uri imgShareUri) {
        FileOutputStream out = null;
        try {
            URI juri = new URI(imgShareUri.toString());
            File image = new File(juri);
            out = new FileOutputStream(image);

            // CompressFormat: JPEG / PNG
            // Quality: 0 - 100 (best)
            // Stream
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception ex) {
            // Failures are logged and passed on, so share() does not send the URI when the file
            // was not written.
            ex.printStackTrace();
            LogHelper.e(LOG_TAG, "[saveTempImg] ex: " + ex.toString());
            throw new RuntimeException(ex);
        } finally {
            // This runs on both paths, so the stream is closed before the RuntimeException reaches
            // share(). A close failure is only logged.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                LogHelper.e(LOG_TAG, "[saveTempImg.finally] ex: " + ex.toString());
            }
        }
    }
}
