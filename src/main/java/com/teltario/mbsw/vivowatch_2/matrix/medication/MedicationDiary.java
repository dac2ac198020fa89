/*
 * Card view for one medication diary entry: an optional photo loaded by file name from the edit
 * screen's image folder, a list of text lines sized to fit its rows, and a tap handler that opens
 * MedicationEditActivity for the entry. onDraw clips the card to a rounded rectangle inset to
 * match bg_view. setPhotoImage must run before setTitleText for the list's margins to account for
 * the photo, and setTitleText before setLinkData, which uses the list it looks up. Only the
 * one-argument constructor sets the MedicationActivity that setLinkData uses to start the edit
 * screen for a result.
 */
package com.teltario.mbsw.vivowatch_2.matrix.medication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.MedicationActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.io.File;
import java.util.ArrayList;

public class MedicationDiary extends ConstraintLayout {

    private final String TAG = Tag.Companion.getHEADER() + MedicationDiary.class.getSimpleName();

    private MedicationActivity mActivity = null;
    private View mBgView = null;
    private View mBgView02 = null;
    private ImageView mPhotoImage = null;
    private ListView mlvText = null;
    private TextView mTitleText = null;
    private Path mClipPath;
    private RectF mClipRect;

    public MedicationDiary(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initDefaultSetting();
    }

    public MedicationDiary(Context context) {
        super(context);
        // Throws ClassCastException unless the context is a MedicationActivity; the XML
        // constructor leaves mActivity null.
        mActivity = (MedicationActivity) context;
        initDefaultSetting();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset equals bg_view's horizontal margin, used on all four sides: width 720 with
        // bg_view 680 gives padding 20. The corner radius scales with width, 30 px at 720 px wide
        // and 15 px at 360.
        int padding = (getWidth() - mBgView.getWidth())/2;
        float radiElement = getWidth()*30f/720f;
        mClipRect.set(padding,padding, getWidth() - padding, getHeight() - padding);
        mClipPath.addRoundRect(mClipRect, radiElement,radiElement,Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }

    private void initDefaultSetting() {
        LayoutInflater.from(getContext()).inflate(R.layout.medication_diary_v2, this);
        mBgView = findViewById(R.id.bg_view);
        mBgView02 = findViewById(R.id.bg_view_2);
        mPhotoImage = findViewById(R.id.photo_image);
        mTitleText = findViewById(R.id.title_text);
        mClipRect = new RectF();
        mClipPath = new Path();
        // ViewGroups skip onDraw by default; clearing this flag makes the clipping in onDraw run.
        setWillNotDraw(false);
    }

    @Deprecated
    public void setPhotoImage(Drawable drawable) {
        mPhotoImage.setImageDrawable(drawable);
        mPhotoImage.setVisibility(VISIBLE);
        mBgView.setVisibility(INVISIBLE);
        mBgView02.setVisibility(VISIBLE);
    }

    /**
     * Every photo setter shows the image, hides bg_view while keeping its space with INVISIBLE,
     * and shows bg_view_2.
     */
    private void setPhotoImage(Bitmap bitmap) {
        mPhotoImage.setImageBitmap(bitmap);
        mPhotoImage.setVisibility(VISIBLE);
        mBgView.setVisibility(INVISIBLE);
        mBgView02.setVisibility(VISIBLE);
    }

    public void setPhotoImage(String imageName) {
        // A null or empty name, a missing file or an undecodable file is only logged, leaving the
        // current photo and backgrounds unchanged.
        if (imageName == null || imageName.equals("")) {
            Log.d(TAG,"[setPhotoImage] FileName doesn't exist.");
        }
        else {
            Bitmap photoBitmap = loadImage(imageName);
            if(photoBitmap == null) {
                Log.d(TAG,"[setPhotoImage] Not found.");
            }
            else {
                setPhotoImage(photoBitmap);
            }
        }
    }

    public void setTitleText(Context context, ArrayList data) {
        mlvText = findViewById(R.id.listView);
        MedListViewAdapter adapter = new MedListViewAdapter(context, data);
        int totalHeight = 0;
        int buttomY;
        // The top margin is 25 dp without a photo and 15 dp with one; it is scaled by screen
        // density below, so 25 dp at density 2.0 becomes 50 px.
        if(mPhotoImage.getDrawable()==null) {
            Log.d(TAG, "mPhotoImage is null ");
            buttomY = 25;
        }
        else {
            buttomY = 15;
        }
        // Each row is measured unconstrained and the heights are summed with extra room: the first
        // row counts 1.5 times and later rows 1.35 times. Three 40 px rows give 60 + 54 + 54 =
        // 168. Each compound addition truncates its result to int.
        for (int i = 0; i < adapter.getCount(); i++) {
            View mView = adapter.getView(i, null, mlvText);
            mView.measure(0, 0);
            if(i<1) {
                totalHeight += 1.5 * mView.getMeasuredHeight();
            }else {
                totalHeight += 1.35 * mView.getMeasuredHeight();
            }
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        int margin = (int)(buttomY * scale);
        ViewGroup.LayoutParams params = mlvText.getLayoutParams();
        // The height is the same in both branches; only the bottom margin differs, 10 px without a
        // photo and 20 px with one. The left and bottom margins are raw pixels, not
        // density-scaled, and the cast assumes the list's parent supplies margin layout params.
        if(mPhotoImage.getDrawable()==null) {
            params.height = totalHeight;
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, margin, 0, 10);
            mlvText.setLayoutParams(params);
        } else {
            params.height = totalHeight;
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, margin, 0, 20);
            mlvText.setLayoutParams(params);
        }
        mlvText.setAdapter(adapter);
    }

    /**
     * Needs setTitleText first, which looks up mlvText. Any tapped row opens the edit screen for
     * this entry with request code KEY_REQUEST_CODE.
     */
    public void setLinkData(long timeStamp,String medicationData) {
        mlvText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView arg0, View v, int position, long id) {
                Intent intent = new Intent(mActivity, MedicationEditActivity.class);
                // The timestamp and data are captured when setLinkData is called, so every tap
                // opens the same entry whatever row is tapped.
                intent.putExtra("DiarySaveTime",timeStamp);
                intent.putExtra("DiaryData",medicationData);
                mActivity.startActivityForResult(intent, MedicationEditActivity.KEY_REQUEST_CODE);
            }
        });
    }
    private String getImageFolderPath() {
        return MedicationEditActivity.getImageFolderPath(getContext());
    }

    private Bitmap loadImage(String imageName) {
        try {
            // Plain concatenation, so the folder path must end with a separator for the file to be
            // found.
            String imgPath = getImageFolderPath() + imageName;
            File file = new File(imgPath);
            if(file.exists()) {
                // decodeFile returns null for data it cannot decode, which setPhotoImage then logs
                // as not found.
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            else {
                Log.d(TAG,"[loadImage] Image doesn't exist.");
            }
        }
        catch (Exception ex) {
            // Any exception is logged and turned into a null result, so callers see it the same
            // way as a missing file.
            Log.e(TAG,"[loadImage] ex: " + ex.toString());
        }
        return null;
    }
}
