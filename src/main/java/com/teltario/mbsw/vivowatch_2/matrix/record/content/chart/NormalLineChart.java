/*
 * Draws a chart of one low series and an optional high series inside a custom view, with
 * gradient-filled areas, optional dots, time labels under the plot and value labels to its left.
 * The setData overloads pad each series with extra end samples, record the maxima and call
 * calculatePoints. calculatePoints turns the samples into cached Paths in a frame whose origin is
 * the plot's bottom-left corner, so larger values have more negative y. onDraw paints those paths
 * and labels, and it computes the points first if the background view had no size when data
 * arrived. The color, label and flag setters only store state, so callers invalidate the view
 * afterwards.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.teltario.mbsw.vivowatch_2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Line chart.
 */
public class NormalLineChart extends BasicChart
{
    /**
     * Marks a sample with no value. It is compared with ==, skipped when lines are built and, for
     * ChartData input, left out of the maxima. Float.MIN_VALUE is the smallest positive float, not
     * the most negative, and the float[] padding turns it into 0 at the ends.
     */
    public static final float IGNORE_DATA = Float.MIN_VALUE;

    private static final String TAG = NormalLineChart.class.getSimpleName();

    /**
     * These flags are read on every draw, so toggling them takes effect at the next invalidate
     * without recomputing points.
     */
    private boolean mIsBgViewEnabled = true;
    private boolean mIsTimeStringsEnabled = true;
    private boolean mIsValueStringsEnabled = true;

    /**
     * When enabled, dots are drawn at the positions calculatePoints collects in mDataPointArray.
     */
    private boolean mChartDotEnable = false;

    /**
     * Multiplier for the line stroke, read only when mDataLinePaint is first created; it also
     * scales the dot radius on every draw.
     */
    private float mDataLinePaintWidth = 1.0F;
    private Paint mDataLinePaint = null;
    private Paint mDataPointPaint = null;

    /**
     * In each pair, *0 is the gradient color at the baseline and *1 the color at its far end: the
     * plot top for the high area, the low series' maximum for the low area.
     */
    private int mHighAreaColor0 = Color.parseColor("#00DAE2FF");
    private int mHighAreaColor1 = Color.parseColor("#FF91EBF6");
    private int mLowAreaColor0 = Color.parseColor("#00DAE2FF");
    private int mLowAreaColor1 = Color.parseColor("#FFDF025C");

    /**
     * Paths in plot coordinates, origin at the bottom-left and y negative upward, rebuilt by
     * calculatePoints.
     */
    private Path mHighLinePath = null;
    private Path mLowLinePath = null;

    private FloatPoint[] mDataPointArray = null;

    /**
     * The low area closes the low line down to the baseline. The high area is the band between the
     * low line and the high line.
     */
    private Path mHighAreaPath = null;
    private Path mLowAreaPath = null;
    /**
     * Y of the low series' maximum, used as the end of the low area gradient so its colors span
     * the low area's own height.
     */
    private float mLowDataY = 0.0F;

    private ChartData[] mLowDataArray = null;
    private ChartData[] mHighDataArray = null;

    /**
     * Scale input for getChartMaxData. setData raises it to at least mLowMaxData.
     */
    private float mHighMaxData = Float.MIN_VALUE;
    private float mLowMaxData = Float.MIN_VALUE;
    /**
     * Used only in the guard of calculatePoints, which needs mLowMaxData to be at least this
     * value.
     */
    private float mMinData = Float.MAX_VALUE;

    private String[] mTimeStrings = null;
    private String[] mValueStrings = new String[7];
    /**
     * Highest value label index drawn. The default of 7 shows every label.
     */
    private int mMaxValueStringIndex = 7;

    /**
     * Constructor.
     */
    public NormalLineChart( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initDefaultSetting();
    }

    /**
     * Constructor.
     */
    public NormalLineChart( Context context ) {
        super( context );
        initDefaultSetting();
    }

    /**
     * @see android.view.View#onDraw(Canvas)
     */
    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );
        drawChart( canvas );
    }

    private void drawChart( Canvas canvas )
    {
        // setData may run before layout, when calculatePoints finds no size and builds nothing.
        // Each draw retries until the low area exists.
        if ( null == this.mLowAreaPath )
            calculatePoints();

        // The chart draws its own background below, so the background view is hidden and only its
        // measured size is used.
        getBgView().setVisibility( View.INVISIBLE );
        // The plot takes the right eight ninths of the width, and the left ninth (xOffset) holds
        // the value labels. Example: width 900 gives bgWidth 800 and xOffset 100.
        int bgWidth = getBgView().getWidth() * 8 / 9;
        int bgHeight = getBgView().getHeight();
        int xOffset = ( getBgView().getWidth() - bgWidth );

        // The paints are created once. Their stroke widths scale with bgWidth against a 720-pixel
        // reference, so later size or width changes do not alter the line stroke.
        if ( this.mDataLinePaint == null ) {
            this.mDataLinePaint = new Paint();
            this.mDataLinePaint.setStyle( Paint.Style.STROKE );
            this.mDataLinePaint.setStrokeWidth( 1.5F * bgWidth * this.mDataLinePaintWidth / 720F );
            this.mDataLinePaint.setAntiAlias( true );
            this.mDataLinePaint.setARGB( 255, 255, 255, 255 );
        }
        if ( mDataPointPaint == null ) {
            mDataPointPaint = new Paint();
            mDataPointPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            mDataPointPaint.setStrokeWidth( 7.5f * bgWidth / 720F );
            mDataPointPaint.setAntiAlias( true );
            mDataPointPaint.setARGB( 255 , 255 , 255 , 255 );
        }

        // Saved so that restore at the end undoes the translate below.
        canvas.save();

        if ( this.mIsBgViewEnabled )
        {
            Drawable bg = getResources().getDrawable( R.drawable.chart_bg );
            bg.setBounds( xOffset, 0, xOffset + bgWidth, bgHeight );
            bg.draw( canvas );
        }
        // Moves the origin to the plot's bottom-left corner to match the coordinates from
        // calculatePoints. From here on, y is negative upward.
        canvas.translate( xOffset , bgHeight );

        if ( this.mHighAreaPath != null ) {
            Paint shaderPaint = new Paint();
            // The gradient runs from the baseline to the plot top.
            shaderPaint.setShader( new LinearGradient( 0F, 0F, 0F, -bgHeight, mHighAreaColor0, mHighAreaColor1, Shader.TileMode.CLAMP ) );
            canvas.drawPath( this.mHighAreaPath, shaderPaint );
        }
        if ( this.mLowAreaPath != null ) {
            Paint shaderPaint = new Paint();
            // The gradient ends at the low maximum, so the whole color range falls within the low
            // area.
            shaderPaint.setShader( new LinearGradient( 0F, 0F, 0F, this.mLowDataY, mLowAreaColor0, mLowAreaColor1, Shader.TileMode.CLAMP ) );
            canvas.drawPath( this.mLowAreaPath, shaderPaint );
        }

        // Lines are drawn after both areas so the fills do not cover them.
        if ( this.mHighLinePath != null )
            canvas.drawPath( this.mHighLinePath, mDataLinePaint );
        if ( this.mLowLinePath != null )
            canvas.drawPath( this.mLowLinePath, mDataLinePaint );

        if ( mDataPointArray != null && mChartDotEnable )
        {
            for ( FloatPoint point : mDataPointArray ) {
                // The radius is three times the width factor in raw pixels and does not scale with
                // the view size.
                canvas.drawCircle( point.x , point.y , mDataLinePaintWidth * 3.0F , mDataPointPaint );
            }
        }

        if ( true == this.mIsTimeStringsEnabled )
        {
            if ( null != this.mTimeStrings && 1 < this.mTimeStrings.length )
            {
                Paint timeTextPaint = new Paint();
                // The text size scales with the height. Used as y, it puts the baseline one text
                // height below the plot's bottom edge.
                float timeTextPaintY = 50.0F * bgHeight / 720F;
                timeTextPaint.setTextSize( timeTextPaintY );
                timeTextPaint.setAntiAlias( true );
                timeTextPaint.setARGB( 255, 255, 255, 255 );
                // Labels are spaced evenly across the plot. The first is left-aligned at 0, the
                // last right-aligned to bgWidth, and the rest centered. Example: five labels on
                // bgWidth 800 give spacing 200, so label 2 is centered on x 400.
                float timeStringDistance = bgWidth * 1F / ( mTimeStrings.length - 1 );
                for ( int i = 0; i < mTimeStrings.length; ++i )
                {
                    if ( null != this.mTimeStrings[ i ] )
                    {
                        float x;
                        if ( 0 == i )
                            x = 0F;
                        else if ( mTimeStrings.length - 1 == i )
                            x = bgWidth - timeTextPaint.measureText( mTimeStrings[ i ] );
                        else
                            x = i * timeStringDistance - timeTextPaint.measureText( mTimeStrings[ i ] ) / 2F;

                        canvas.drawText( this.mTimeStrings[ i ], x , timeTextPaintY, timeTextPaint );
                    }
                }
            }
            else if ( null != this.mTimeStrings && 1 >= this.mTimeStrings.length )
            {
                // A single label has no spacing, so nothing is drawn.
                Log.w( TAG, "[drawChart] TimeStrings.length <= 1." );
            }
            else
            {
                Log.w( TAG, "[drawChart] Unhandled TimeStrings." );
            }
        }

        if ( true == this.mIsValueStringsEnabled )
        {
            if ( null != this.mValueStrings && 1 < this.mValueStrings.length )
            {
                Paint valueTextPaint = new Paint();
                float valueTextPaintX = 50.0F * bgHeight / 720F;
                valueTextPaint.setTextSize( valueTextPaintX );
                valueTextPaint.setAntiAlias( true );
                valueTextPaint.setARGB( 255, 255, 255, 255 );
                // Seven equal bands, matching the seven labels built in calculatePoints.
                float valueStringDistance = bgHeight * 1F / 7F;

                // Index 0, the baseline value, is skipped.
                for ( int i = 1; i < this.mValueStrings.length; ++i )
                {
                    if ( null != this.mValueStrings[ i ] )
                    {
                        float x = Float.MIN_VALUE ;
                        float y = 0F ;
                        if ( 7 == i )
                        {
                            y = valueTextPaintX - bgHeight;
                            x = - ( valueTextPaint.measureText( this.mValueStrings[ i ] ) );
                            canvas.drawText( this.mValueStrings[ i ], x, y, valueTextPaint );
                        }
                        else if ( mMaxValueStringIndex >= i )
                        {
                            if ( 7 < i )
                                y = Float.MIN_VALUE;
                            else
                                y = -( valueStringDistance * i ) + valueTextPaintX / 2;
                            // The negative text width right-aligns each label to x 0, inside the
                            // margin left of the plot.
                            x = - ( valueTextPaint.measureText( this.mValueStrings[ i ] ) );
                            canvas.drawText( this.mValueStrings[ i ], x, y, valueTextPaint );
                        }
                    }
                }
            }
            else
            {
                Log.w( TAG, "[drawChart] Unhandled ValueStrings." );
            }
        }

        canvas.restore();
    }

    /**
     * Does nothing until there are low data with two or more samples and the background view has a
     * size. After that it rebuilds the labels, paths and dot positions.
     */
    private void calculatePoints()
    {
        if ( null != this.mLowDataArray && 1 < this.mLowDataArray.length && this.mLowMaxData >= this.mMinData )
        {
            int bgWidth = getBgView().getWidth() * 8 / 9;
            int bgHeight = getBgView().getHeight();
            if ( 0 < bgWidth && 0 < bgHeight )
            {
                // The axis top is rounded up from the high maximum. It is a multiple of 70, so the
                // integer division gives exact steps. Example: 140 gives labels 0, 20, ..., 120.
                int chartMaxData = getChartMaxData(mHighMaxData);
                for(int i = 0; i < this.mValueStrings.length && i < 7; i++)
                {
                    this.mValueStrings[i] = String.format(Locale.getDefault(), "%d", (chartMaxData/7) * i);
                }
                // The x range runs from the first to the last padded sample: ordinals 1 to n+2 for
                // float[] input, or the first sample's day for ChartData input.
                long startTime = mLowDataArray[0].getTimeInMillis();
                long endTime = mLowDataArray[mLowDataArray.length - 1].getTimeInMillis();
                // Example: three float values pad to five samples at times 1 to 5, so bgWidth 800
                // gives 200 pixels per step.
                float xPixelPerTime = 1F * bgWidth / ( endTime - startTime );
                float yPixelPerData = ( bgHeight * 1F ) / ( chartMaxData - 0F );
                // Negative because y grows downward from the baseline.
                this.mLowDataY = this.mLowMaxData * -yPixelPerData;

                List< FloatPoint > drawPositions = new ArrayList<>();
                // After padding, the first sample is a real value, so the line starts at x 0.
                FloatPoint point = new FloatPoint( ( 0 ), ( mLowDataArray[ 0 ].getData() - 0 ) * -yPixelPerData );

                this.mLowLinePath = new Path();
                this.mLowLinePath.moveTo( point.x, point.y );
                for ( int i = 1; i < mLowDataArray.length; ++i )
                {
                    // Ignored samples are skipped, so the line joins the real samples on either
                    // side directly.
                    if ( IGNORE_DATA == this.mLowDataArray[ i ].getData() )
                        continue;
                    point = new FloatPoint( ( ( this.mLowDataArray[ i ].getTimeInMillis() - startTime ) * xPixelPerTime ),
                            ( this.mLowDataArray[ i ].getData() - 0F ) * -yPixelPerData );
                    // The last sample is pinned to the right edge so rounding cannot leave a gap.
                    // Like the first sample, it gets no dot.
                    if ( mLowDataArray.length - 1 == i )
                        point.x = bgWidth;
                    else
                        drawPositions.add( point );
                    this.mLowLinePath.lineTo( point.x, point.y );
                }
                // Closes the low line down to the baseline at the last drawn x, then back to the
                // origin.
                this.mLowAreaPath = new Path( this.mLowLinePath );
                this.mLowAreaPath.lineTo( point.x, 0F );
                this.mLowAreaPath.lineTo( 0F, 0F );
                this.mLowAreaPath.close();

                // The high series is used only when it has the same length as the low one. Both
                // padding methods lengthen arrays by the same amount.
                if ( null != mHighDataArray  &&  mLowDataArray.length == mHighDataArray.length )
                {
                    // Finds the last real high sample. The high path is built backwards from it so
                    // that it can continue the low line into a closed band.
                    int highStartIndex = this.mHighDataArray.length - 1;
                    for ( ; highStartIndex >= 0 ; --highStartIndex )
                        if ( IGNORE_DATA != this.mHighDataArray[ highStartIndex ].getData() )
                            break;

                    FloatPoint highStartPoint;

                    if ( highStartIndex < 0 )
                    {
                        Log.e( TAG, "[calculatePoints] highDataIndex < 0." );
                        // With no real high value, the high path starts at the origin.
                        highStartPoint = new FloatPoint( 0F, 0F * -yPixelPerData );
                    }
                    else if ( mHighDataArray.length - 1 == highStartIndex )
                    {
                        highStartPoint = new FloatPoint( bgWidth, ( mHighDataArray[ highStartIndex ].getData() - 0F ) * -yPixelPerData );
                    }
                    else
                    {
                        highStartPoint = new FloatPoint( ( ( this.mHighDataArray[ highStartIndex ].getTimeInMillis() - startTime ) * xPixelPerTime ),
                                ( this.mHighDataArray[ highStartIndex ].getData() - 0F ) * -yPixelPerData );
                    }
                    // Only interior samples get dots, as in the low series.
                    if ( 0 != highStartIndex && ( mHighDataArray.length - 1 ) != highStartIndex )
                        drawPositions.add( highStartPoint );

                    this.mHighLinePath = new Path();
                    this.mHighLinePath.moveTo( highStartPoint.x, highStartPoint.y );
                    // The high area starts as the low line drawn left to right, steps up to the
                    // right end of the high series and walks it back leftward, so closing it
                    // encloses the band between the two series.
                    this.mHighAreaPath = new Path( this.mLowLinePath );
                    this.mHighAreaPath.lineTo( highStartPoint.x, highStartPoint.y );

                    while ( --highStartIndex >= 0 )
                    {
                        if ( IGNORE_DATA == this.mHighDataArray[ highStartIndex ].getData() )
                            continue;
                        point = new FloatPoint( ( ( this.mHighDataArray[ highStartIndex ].getTimeInMillis() - startTime ) * xPixelPerTime ),
                                ( this.mHighDataArray[ highStartIndex ].getData() - 0F ) * -yPixelPerData );
                        // Index 0 is the left end and gets no dot.
                        if ( 0 != highStartIndex )
                            drawPositions.add( point );
                        this.mHighLinePath.lineTo( point.x, point.y );
                        this.mHighAreaPath.lineTo( point.x, point.y );
                    }
                    this.mHighAreaPath.close();
                }

                // Holds the low series' dots first, then the high series' dots from right to left.
                mDataPointArray = new FloatPoint[( int) drawPositions.size() ];
                drawPositions.toArray( mDataPointArray );
            }
        }
    }

    /**
     * Rounds the maximum up to an axis top, in steps of 70 up to 700 and of 350 beyond. Above 140
     * the result always exceeds the input, with headroom of one step, or steps/4 once there are
     * four steps or more. Examples: 200 gives 3*70 = 210; 300 gives (4+1)*70 = 350; 700 gives
     * (10+2)*70 = 840; 5000 gives (14+3)*350 = 5950.
     */
    private int getChartMaxData(float fHighMaxData)
    {
        int result = 0 ;
        if ( 140 >= fHighMaxData )
        {
            result = 140;
        }
        else if ( 700 >= fHighMaxData )
        {
            int steps = ( int ) ( fHighMaxData  / 70F );
            result = ( steps + ( steps >= 4 ? steps / 4 : 1 ) ) * 70 ;
        }
        else
        {
            int steps = ( int ) ( fHighMaxData  / 350F );
            result = ( steps + ( steps >= 4 ? steps / 4 : 1 ) ) * 350 ;
        }

        return result ;
    }

    /**
     * Set colors of the chart. View needs to be refreshed by {@link android.view.View#invalidate()}
     */
    public void setAreaShaderColor( int lowLineColor , int LowAreaColor )
    {
        // The first argument becomes the baseline color of the low gradient and the second its
        // color at the low maximum.
        this.mLowAreaColor0 = lowLineColor;
        this.mLowAreaColor1 = LowAreaColor;
    }

    public void setAreaShaderColor( int lowLineColor , int LowAreaColor , int highLineColor , int HighAreaColor )
    {
        this.mLowAreaColor0 = lowLineColor;
        this.mLowAreaColor1 = LowAreaColor;
        // The high pair is the baseline color first, then the color at the plot top.
        this.mHighAreaColor0 = highLineColor;
        this.mHighAreaColor1 = HighAreaColor;
    }

    /**
     * Set line chart data. View needs to be refresh by {@link android.view.View#invalidate()}
     */
    public void setData( float[] lowDatas ) {
        // A null high series clears any earlier one.
        setData(lowDatas, null);
    }

    public void setData( float[] lowDatas , float[] highDatas )
    {
        // Rejected input leaves all earlier data and paths in place.
        if ( null == lowDatas || 1 > lowDatas.length
                || ( null != highDatas && lowDatas.length != highDatas.length ) ) {
            Log.w( TAG, "[setData] Unsupported data." );
            return;
        }

        // The ends are duplicated, with an IGNORE_DATA end turned into 0, so the line reaches both
        // plot edges.
        float[] lowDatasTemp = AddZeroValueForDrawChart( lowDatas );

        this.mLowDataArray = new ChartData[ lowDatasTemp.length ];
        this.mHighMaxData = Float.MIN_VALUE;
        this.mLowMaxData = Float.MIN_VALUE;
        this.mMinData = Float.MAX_VALUE;

        for ( int i = 0; i < this.mLowDataArray.length; ++i )
        {
            // The times are ordinals 1 to n+2, so samples are spaced evenly along x.
            this.mLowDataArray[ i ] = new ChartData( lowDatasTemp[ i ], i + 1 );
            // The maxima and the minimum start afresh above, so they come from this data alone.
            if ( this.mLowMaxData < lowDatasTemp[ i ] )
                this.mLowMaxData = lowDatasTemp[ i ];
            if ( lowDatasTemp[ i ] < this.mMinData )
                this.mMinData = lowDatasTemp[ i ];
        }

        // The scale uses the larger of the two maxima, so the low series always fits.
        if ( this.mHighMaxData < this.mLowMaxData )
            this.mHighMaxData = this.mLowMaxData;

        // Cleared first so that a call without high data removes an earlier high series.
        this.mHighDataArray = null;
        this.mHighLinePath = null;
        this.mHighAreaPath = null;

        if ( null != highDatas )
        {
            float[] highDatasTemp = AddZeroValueForDrawChart( highDatas );

            this.mHighDataArray = new ChartData[ highDatasTemp.length ];
            for ( int i = 0; i < this.mHighDataArray.length; ++i )
            {
                float value = highDatasTemp[ i ];
                // A high value below the low value at the same index is raised to it, so the band
                // never inverts.
                if ( value < this.mLowDataArray[ i ].getData() )
                    value = this.mLowDataArray[ i ].getData();
                this.mHighDataArray[ i ] = new ChartData( value , i + 1 );
                if ( this.mHighMaxData < this.mHighDataArray[ i ].getData() )
                    this.mHighMaxData = this.mHighDataArray[ i ].getData();
            }
        }

        calculatePoints();
    }

    public void setData( ChartData[] lowDatas )
    {
        setData(lowDatas, null);
    }

    public void setData( ChartData[] lowDatas, ChartData[] highDatas )
    {
        if ( null == lowDatas || 1 > lowDatas.length
                || ( null != highDatas && lowDatas.length != highDatas.length ) )
        {
            Log.w( TAG, "[setData] Unsupported data." );
            return;
        }

        // Adds four zero samples: at the start of the first sample's day, at the first sample's
        // minute, at the end of the last sample's minute, and at 23:59 of the first sample's day.
        ChartData[] lowDatasTemp = AddZeroValueForDrawChart( lowDatas );
        // The padded array holds the caller's ChartData objects by reference.
        this.mLowDataArray = lowDatasTemp;
        this.mHighMaxData = Float.MIN_VALUE;
        this.mLowMaxData = Float.MIN_VALUE;
        this.mMinData = Float.MAX_VALUE;

        for ( int i = 0; i < this.mLowDataArray.length; ++i )
        {
            // Ignored samples are left out of the maxima and the minimum. The padded zeros still
            // count.
            if ( IGNORE_DATA == lowDatasTemp[ i ].getData() )
                continue;
            if ( this.mLowMaxData < lowDatasTemp[ i ].getData() )
                this.mLowMaxData = lowDatasTemp[ i ].getData();
            if ( lowDatasTemp[ i ].getData() < this.mMinData )
                this.mMinData = lowDatasTemp[ i ].getData();
        }

        if ( this.mHighMaxData < this.mLowMaxData )
            this.mHighMaxData = this.mLowMaxData;

        this.mHighDataArray = null;
        this.mHighLinePath = null;
        this.mHighAreaPath = null;

        if ( null != highDatas )
        {
            ChartData[] highDatasTemp = AddZeroValueForDrawChart( highDatas );

            this.mHighDataArray = highDatasTemp;
            for ( int i = 0; i < this.mHighDataArray.length; ++i )
            {
                if ( IGNORE_DATA == highDatasTemp[ i ].getData() )
                    continue;
                // Mismatches are only logged. The data is kept and drawn as given.
                if ( highDatasTemp[ i ].getData() < this.mLowDataArray[ i ].getData()
                        || highDatasTemp[ i ].getTimeInMillis() != this.mLowDataArray[ i ].getTimeInMillis() ) {
                    Log.e( TAG, "[setData] Wrong high/low data." );
                }
                if ( this.mHighMaxData < this.mHighDataArray[ i ].getData() )
                    this.mHighMaxData = this.mHighDataArray[ i ].getData();
            }
        }

        calculatePoints();
    }

    /**
     * Returns a copy two longer, with the first and last values repeated at the ends and an
     * IGNORE_DATA end turned into 0. Example: [10, 20, 30] gives [10, 10, 20, 30, 30];
     * [IGNORE_DATA, 20] gives [0, IGNORE_DATA, 20, 20].
     */
    private float[] AddZeroValueForDrawChart( float[] ChartData )
    {
        int mOriginalLength = ChartData.length;
        float[] mNewChartData = new float[ mOriginalLength + 2 ];

        try
        {
            if ( null != ChartData && 0 != ChartData.length )
            {
                int mNewLength = mNewChartData.length;
                for ( int i = 0 ; i < mNewLength ; i++ )
                {
                    if ( 0 == i )
                        mNewChartData[ i ] = ( ( Float.MIN_VALUE == ChartData[ 0 ] ) ? 0F : ChartData[ 0 ] );
                    else if ( mNewChartData.length - 1 == i )
                        mNewChartData[ i ] = ( ( Float.MIN_VALUE == ChartData[ ( ChartData.length - 1 ) ] ) ? 0F : ChartData[ ( ChartData.length - 1 ) ] );
                    else
                        mNewChartData[ i ] = ChartData[ i - 1 ];
                }
            }
            else
            {
                return ChartData ;
            }
        }
        catch ( Exception e )
        {
            Log.e( TAG , "[AddZeroValueForDrawChart]" + e.toString() );
            return ChartData;
        }

        return mNewChartData;
    }

    /**
     * Returns an array four longer, with the originals in the middle, so the line drops to the
     * baseline on both sides of the data. Example: samples at 10:15:30 and 10:45:10 gain zeros at
     * 00:00:30, 10:15:00, 10:45:59.999 and 23:59:30.
     */
    private ChartData[] AddZeroValueForDrawChart( ChartData[] ChartData )
    {
        int mOriginalLength = ChartData.length;
        ChartData mNewChartData[] = new ChartData[ mOriginalLength + 4 ];

        try
        {
            if ( null != ChartData && 0 != ChartData.length )
            {
                long startTime = getCalendarStarTime( ChartData );
                long endTime = getCalendarEndTime( ChartData );
                long addData = ( endTime - startTime ) / 16L;

                int mNewLength = mNewChartData.length;
                for ( int i = 0 ; i < mNewLength ; i++ )
                {
                    if ( 0 == i )
                        mNewChartData[ i ] = new ChartData( 0F , startTime );
                    else if ( mNewChartData.length - 1 == i )
                        mNewChartData[ i ] = new ChartData( 0F , endTime );
                    else if ( 1 == i )
                    {
                        Calendar tempCalendar = Calendar.getInstance() ;
                        tempCalendar.setTimeInMillis( ChartData[ 0 ].getTimeInMillis() );
                        tempCalendar.set( Calendar.SECOND , 0 );
                        tempCalendar.set( Calendar.MILLISECOND , 0 );
                        mNewChartData[ i ] = new ChartData( 0F , tempCalendar.getTimeInMillis() );
                    }
                    else if ( mNewChartData.length - 2 == i )
                    {
                        Calendar tempCalendar = Calendar.getInstance() ;
                        tempCalendar.setTimeInMillis( ChartData[ ChartData.length - 1 ].getTimeInMillis() );
                        tempCalendar.set( Calendar.SECOND , 59 );
                        tempCalendar.set( Calendar.MILLISECOND , 999 );
                        mNewChartData[ i ] = new ChartData( 0F , tempCalendar.getTimeInMillis() );
                    }
                    else
                        mNewChartData[ i ] = ChartData[ i - 2 ];
                }
            }
            else
            {
                return ChartData ;
            }
        }
        catch ( Exception e )
        {
            Log.e( TAG , "[AddIgnoreValueForDrawChart]" + e.toString() );
            return ChartData;
        }

        return mNewChartData;
    }

    /**
     * Midnight of the first sample's day in the default time zone. set(year, month, day, hour,
     * minute) leaves the seconds and milliseconds as in the sample. On failure it returns the raw
     * first time, or 0.
     */
    private long getCalendarStarTime( ChartData[] ChartData )
    {
        long mTimeInMillis = 0L;
        try
        {
            mTimeInMillis = ChartData[0].getTimeInMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis( mTimeInMillis );
            calendar.set( calendar.get( Calendar.YEAR ) , calendar.get( Calendar.MONTH ) , calendar.get( Calendar.DAY_OF_MONTH ) , 0 , 0 );

            mTimeInMillis = calendar.getTimeInMillis();
        }
        catch ( Exception e )
        {
            Log.e( TAG , "[]" + e.toString() );
        }

        return mTimeInMillis;
    }

    /**
     * Works like getCalendarStarTime but gives 23:59 of that day. It also reads the first sample,
     * not the last.
     */
    private long getCalendarEndTime( ChartData[] ChartData )
    {
        long mTimeInMillis = 0L;
        try
        {
            mTimeInMillis = ChartData[0].getTimeInMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis( mTimeInMillis );
            calendar.set( calendar.get( Calendar.YEAR ) , calendar.get( Calendar.MONTH ) , calendar.get( Calendar.DAY_OF_MONTH ) , 23 , 59 );

            mTimeInMillis = calendar.getTimeInMillis();
        }
        catch ( Exception e )
        {
            Log.e( TAG , "[]" + e.toString() );
        }

        return mTimeInMillis;
    }

    public void setTimeStrings( String[] timeStrings )
    {
        // Stored by reference and drawn at the next draw. Two or more entries are needed, and null
        // entries leave gaps.
        this.mTimeStrings = timeStrings;
    }

    @Deprecated
    public void setTestData()
    {
        // Seven random low values from 30 to 79, each with a high value 20 to 89 above it.
        float[] lowData = new float[ 7 ];
        float[] highData = new float[ 7 ];
        for ( int i = 0; i < lowData.length; ++i )
        {
            lowData[ i ] = 30 + (int) ( Math.random() * 50D );
            highData[ i ] = lowData[ i ] + 20F + (int) ( Math.random() * 70D );
        }
        setData( lowData, highData );
    }

    public void setTestData02( boolean withHigh )
    {
        ChartData[] lowData = new ChartData[ 24 ];
        ChartData[] highData = null;
        if ( withHigh )
            highData = new ChartData[ 24 ];

        int hasDataCount = 24;
        // Math.random() is always below 1.0, so 19 of the 24 samples carry values and the last
        // five are IGNORE_DATA.
        if ( 1.0 > Math.random() )
            hasDataCount = 19;

        for ( int i = 0; i < 24; ++i )
        {
            // Times are i seconds in milliseconds, with every seventh sample shifted by 850 ms.
            long add = ( i * 1000 );
            if ( 0 == i % 7 )
                add = ( i * 1000 ) + 850;
            float lowDataValue = 30 + (int) ( Math.random() * 50D );
            float highDataValue = lowDataValue + 20F + (int) ( Math.random() * 70D );

            if ( i < hasDataCount )
                lowData[ i ] = new ChartData( lowDataValue, add );
            else
                lowData[ i ] = new ChartData( IGNORE_DATA, add );
            if ( withHigh )
            {
                if ( i < hasDataCount )
                    highData[ i ] = new ChartData( highDataValue, add );
                else
                    highData[ i ] = new ChartData( IGNORE_DATA, add );
            }
        }

        setData( lowData, highData );
    }

    public void enableBackgroundView( boolean enabled )
    {
        this.mIsBgViewEnabled = enabled;
    }

    public void enableTimeStrings( boolean enabled )
    {
        this.mIsTimeStringsEnabled = enabled;
    }

    public void enableValueStrings( boolean enabled )
    {
        this.mIsValueStringsEnabled = enabled;
    }

    public void setMaxData( float data )
    {
        // This replaces the scale input outright, and the axis labels are regenerated. A later
        // setData sets it afresh from its own data.
        mHighMaxData = data;
        // Rebuilds the points only when low data and a sized view exist. invalidate() is still
        // needed to redraw.
        calculatePoints();
    }

    public float getMaxData()
    {
        // Returns the raw maximum, not the rounded axis top from getChartMaxData.
        return this.mHighMaxData;
    }

    public void setDataLinePaintWidth( float width )
    {
        // Changes the line stroke only before the first draw, since the paint is cached
        // afterwards. The dot radius follows this value on every draw.
        this.mDataLinePaintWidth = width;
    }

    public void setChartDotEnable( boolean enable )
    {
        this.mChartDotEnable = enable;
    }

    public void setMaxValueStringIndex(int maxValueIndex)
    {
        // Labels with a higher index are hidden. Index i sits on grid line i, counted from the
        // bottom.
        this.mMaxValueStringIndex = maxValueIndex;
    }

    private void initDefaultSetting()
    {
    }

    /**
     * Mutable so that calculatePoints can pin the last low point's x to the right edge.
     */
    private static class FloatPoint
    {
        public float x = 0F;
        public float y = 0F;

        public FloatPoint( float x, float y ) {
            this.x = x;
            this.y = y;
        }
    }
}
