/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {
    private IShapeRenderer mShapeRenderer;
    private ScatterChart.ScatterShape mShape = ScatterChart.ScatterShape.SQUARE;
    private float mShapeSize = 15f;

    public ScatterDataSet(List<Entry> values, String label) { super(values, label); }

    public void setShapeRenderer(IShapeRenderer renderer) { mShapeRenderer = renderer; }
    public IShapeRenderer getShapeRenderer() { return mShapeRenderer; }
    /**
     * The real class assigns the matching shape renderer here; this stub clears it to null
     * instead.
     */
    public void setScatterShape(ScatterChart.ScatterShape shape) { mShape = shape; mShapeRenderer = null; }
    public ScatterChart.ScatterShape getScatterShape() { return mShape; }
    public void setScatterShapeSize(float size) { mShapeSize = size; }
    public float getScatterShapeSize() { return mShapeSize; }
}
