/*
 * Thumbnail tile that shows a photo in bg_view with a delete icon, inflated from
 * medication_photo_item. onDraw clips all drawing to a rounded rectangle inset by bg_view's
 * horizontal margin, rebuilding the path on each frame. The photo can be given as a bitmap image
 * or as a drawable background, and the caller supplies the delete listener.
 */
package com.teltario.mbsw.vivowatch_2.matrix.medication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class PhotoItem extends ConstraintLayout {

    private static final String TAG = Tag.Companion.getHEADER() + PhotoItem.class.getSimpleName();

    private ImageView mBgView = null;
    private ImageView mDeleteButton = null;
    private Path mClipPath;
    private RectF mClipRect;

    public PhotoItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initDefaultSetting();
    }

    public PhotoItem(Context context) {
        super(context);
        initDefaultSetting();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int padding = (getWidth() - mBgView.getWidth())/2;
        // The radius scales with the tile width: 720 px wide gives 30, 360 px gives 15.
        float radiElement = getWidth()*30f/720f;
        mClipRect.set(padding,padding, getWidth() - padding, getHeight() - padding);
        // The path is cleared first so it holds only this frame's rectangle; otherwise shapes from
        // earlier sizes would add up and widen the clip.
        mClipPath.reset();
        mClipPath.addRoundRect(mClipRect, radiElement,radiElement,Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }

    private void initDefaultSetting() {
        LayoutInflater.from(getContext()).inflate(R.layout.medication_photo_item, this);
        mBgView = findViewById(R.id.bg_view);
        mDeleteButton = findViewById(R.id.delete_button);
        mClipRect = new RectF();
        mClipPath = new Path();
        // Without clearing this flag the ViewGroup would skip onDraw and the rounded clip would
        // never be applied.
        setWillNotDraw(false);
    }

    public void setPhoto(Bitmap bitmap) {
        mBgView.setImageBitmap(bitmap);
    }

    public void setPhoto(Drawable drawable) {
        // This sets the background rather than the image content, so a bitmap set through the
        // other overload still draws on top of it.
        mBgView.setBackground(drawable);
    }

    public void setDeleteBtnClickListener(OnClickListener listener) {
        mDeleteButton.setOnClickListener(listener);
    }

    public String getImgSrc() {
        return null;
    }

    public boolean isVisible() {
        // True only for VISIBLE; both INVISIBLE and GONE give false, and the parents' visibility
        // is not considered.
        return this.getVisibility() == VISIBLE;
    }
}
