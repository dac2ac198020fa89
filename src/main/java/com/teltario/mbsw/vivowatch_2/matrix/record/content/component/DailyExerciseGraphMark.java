/*
 * Draws a two-entry legend directly on the canvas, laid out left to right. Each entry is a square
 * swatch in the shared CommonPaint bar paint, followed by its label. The height comes from the
 * text size set in the constructor, and the width follows the parent's measure spec.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;

/**
 * Colour key under a daily exercise chart: a swatch in each bar paint of the chart, with its name.
 */
public class DailyExerciseGraphMark extends View {
    private final Paint[] mSwatches = {CommonPaint.getDailyAerobicExercisePaint(), CommonPaint.getDailyAnaerobicExercisePaint()};
    private final String[] mNames;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DailyExerciseGraphMark(Context context) {
        super(context);
        mNames = new String[]{context.getString(R.string.record_unit_aerobic), context.getString(R.string.record_unit_anaerobic)};
        mTextPaint.setColor(getResources().getColor(R.color.white));
        // 12 scaled by display density, which is 12dp. At a density of 3 this is 36 px, giving a
        // minimum height of 72 px on the next line.
        mTextPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
        setMinimumHeight((int) (mTextPaint.getTextSize() * 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores heightMeasureSpec and always takes the minimum height, which is twice
        // the text size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getSuggestedMinimumHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = mTextPaint.getTextSize();
        float x = size;
        float y = getHeight() / 2f;
        for (int i = 0; i < mNames.length; i++) {
            // The swatch is a square one text size wide, centred vertically on the view. With size
            // 36, the first swatch spans x 36 to 72.
            canvas.drawRect(x, y - size / 2f, x + size, y + size / 2f, mSwatches[i]);
            x += size * 1.5f;
            // The label starts 1.5 text sizes after the swatch's left edge, so at x 90 for size
            // 36. Its baseline sits a third of a text size below centre so the glyphs sit beside
            // the swatch.
            canvas.drawText(mNames[i], x, y + size / 3f, mTextPaint);
            // Advances past the label plus a gap of two text sizes. There is no wrapping when the
            // entries exceed the width.
            x += mTextPaint.measureText(mNames[i]) + size * 2f;
        }
    }
}
