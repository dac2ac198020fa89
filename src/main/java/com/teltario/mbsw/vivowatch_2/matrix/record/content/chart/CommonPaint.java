/*
 * Central source of chart paints and colors: Paint factories for lines, shaded areas and exercise
 * rectangles, plus many ARGB color ints grouped by measurement and by daily or weekly view. Colors
 * come in pairs ending in 0 and 1, which callers use as the two ends of a gradient. For example,
 * the weight screen passes getWeightBarColor0 and getWeightBarColor1 to
 * NormalLineChart.setAreaShaderColor. Each getter that builds a Paint returns a new object, and
 * each color getter parses its string anew on every call, so nothing here is shared or cached.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.chart;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Holds only static methods and no state.
 */
public class CommonPaint {

    /**
     * Opaque white from ARGB 255,255,255,255; no stroke width or antialiasing is set, so the Paint
     * defaults apply.
     */
    public static Paint getLinePaint() {
        Paint linePaint = new Paint();
        linePaint.setARGB(255, 255, 255, 255);

        return linePaint;
    }

    /**
     * The gradient runs from y=0 to y=-height, which is upward on a canvas, so it lines up with an
     * area only when that area is drawn with its base at y=0. With a height of 200, the start
     * color sits at y=0 and the end color at y=-200, and CLAMP repeats the end colors past that
     * span. The start color has alpha 00, so the fill fades from transparent at the base to opaque
     * at the top.
     */
    public static Paint getNormalAreaPaint(float height) {
        Paint AreaPaint = new Paint();
        LinearGradient shader = new LinearGradient(0, 0, 0, -height,
                Color.parseColor("#00DAE2FF"),
                Color.parseColor("#FF91F6C1"),
                Shader.TileMode.CLAMP);
        AreaPaint.setShader(shader);

        return AreaPaint;
    }

    /**
     * The daily and weekly exercise paints repeat the same ARGB values in separate methods, so
     * changing one set leaves the other as it was.
     */
    public static Paint getDailyAnaerobicExercisePaint() {
        Paint SleepRectPaint = new Paint();
        SleepRectPaint.setARGB(255, 0, 42, 28);

        return SleepRectPaint;
    }

    public static Paint getDailyAerobicExercisePaint() {
        Paint SleepRectPaint = new Paint();
        SleepRectPaint.setARGB(255, 0, 111, 59);

        return SleepRectPaint;
    }

    public static Paint getDailyComfortSleepPaint() {
        return null;
    }

    public static Paint getDailyInterruptSleepPaint() {
        return null;
    }

    public static Paint getWeeklyAnaerobicExercisePaint() {
        Paint SleepRectPaint = new Paint();
        SleepRectPaint.setARGB(255, 0, 42, 28);

        return SleepRectPaint;
    }

    public static Paint getWeeklyAerobicExercisePaint() {
        Paint SleepRectPaint = new Paint();
        SleepRectPaint.setARGB(255, 0, 111, 59);

        return SleepRectPaint;
    }

    public static Paint getWeeklyComfortSleepPaint() {
        return null;
    }

    public static Paint getWeeklyInterruptSleepPaint() {
        return null;
    }

    /**
     * Color.parseColor reads #AARRGGBB strings, where the first hex pair is alpha (FF fully
     * opaque, 00 fully transparent); a string it cannot parse throws IllegalArgumentException when
     * the getter is called.
     */
    public static int getNormaBarColor0() {
        return Color.parseColor("#FFE8AA2A");
    }

    public static int getNormalBarColor1() {
        return Color.parseColor("#FFE8EA58");
    }

    public static int getExerciseLongBarColor0() {
        return Color.parseColor("#FF2AD7E8");
    }

    public static int getExerciseLongBarColor1() {
        return Color.parseColor("#FF8CEA58");
    }

    public static int getExerciseShortBarColor0() {
        return Color.parseColor("#FF2055E4");
    }

    public static int getExerciseShortBarColor1() {
        return Color.parseColor("#FF2AD7E8");
    }

    public static int getWeeklyExerciseLongBarColor0() {
        return Color.parseColor("#FF40DBC8");
    }

    public static int getWeeklyExerciseLongBarColor1() {
        return Color.parseColor("#FF8CEA58");
    }

    public static int getWeeklyExerciseShortBarColor0() {
        return Color.parseColor("#FF2055E4");
    }

    public static int getWeeklyExerciseShortBarColor1() {
        return Color.parseColor("#FFEA58E8");
    }

    public static int getWeeklySleepLongBarColor0() {
        return Color.parseColor("#FF015119");
    }

    public static int getWeeklySleepLongBarColor1() {
        return Color.parseColor("#FF16BC9E");
    }

    public static int getWeeklySleepShortBarColor0() {
        return Color.parseColor("#FF2437DC");
    }

    public static int getWeeklySleepShortBarColor1() {
        return Color.parseColor("#FF1CA0D8");
    }

    /**
     * The four sleep getters return the exercise colors, so editing an exercise color also changes
     * these sleep colors.
     */
    public static int getSleepLongBarColor0() {
        return getExerciseLongBarColor0();
    }

    public static int getSleepLongBarColor1() {
        return getExerciseLongBarColor1();
    }

    public static int getSleepShortBarColor0() {
        return getExerciseShortBarColor0();
    }

    public static int getSleepShortBarColor1() {
        return getExerciseShortBarColor1();
    }

    /**
     * The high and low area pairs share the same transparent start, so they differ only in their
     * end color.
     */
    public static int getBloodPressureHighAreaColor0() {
        return Color.parseColor("#00DAE2FF");
    }

    public static int getBloodPressureHighAreaColor1() {
        return Color.parseColor("#FF91EBF6");
    }

    public static int getBloodPressureLowAreaColor0() {
        return Color.parseColor("#00DAE2FF");
    }

    public static int getBloodPressureLowAreaColor1() {
        return Color.parseColor("#FFDF025C");
    }

    public static int getBloodPressureLongBarColor0() {
        return Color.parseColor("#FF58BCEA");
    }

    public static int getBloodPressureLongBarColor1() {
        return Color.parseColor("#FF00E8FF");
    }

    public static int getBloodPressureShortBarColor0() {
        return Color.parseColor("#FFE4205C");
    }

    public static int getBloodPressureShortBarColor1() {
        return Color.parseColor("#FFEA58E8");
    }

    public static int getBloodPressureBackgroundHighAreaColor0() {
        return Color.parseColor("#00ffffff");
    }

    public static int getBloodPressureBackgroundHighAreaColor1() {
        return Color.parseColor("#33ffffff");
    }

    public static int getBloodPressureBackgroundLowAreaColor0() {
        return Color.parseColor("#005f59ff");
    }

    public static int getBloodPressureBackgroundLowAreaColor1() {
        return Color.parseColor("#805f59ff");
    }

    /**
     * parseColor gives six-digit strings like these alpha FF, so they are opaque; both ends of
     * this pair are equal, which gives a flat color instead of a visible gradient.
     */
    public static int getBloodPressureManualLongBarColor0() {
        return Color.parseColor("#ffffff");
    }

    public static int getBloodPressureManualLongBarColor1() {
        return Color.parseColor("#ffffff");
    }

    public static int getBloodPressureManualShortBarColor0() {
        return Color.parseColor("#161eff");
    }

    public static int getBloodPressureManualShortBarColor1() {
        return Color.parseColor("#665fff");
    }

    public static int getWeeklyBloodPressureLongBarColor0() {
        return Color.parseColor("#ffffff");
    }

    public static int getWeeklyBloodPressureLongBarColor1() {
        return Color.parseColor("#ffffff");
    }

    public static int getWeeklyBloodPressureShortBarColor0() {
        return Color.parseColor("#161eff");
    }

    public static int getWeeklyBloodPressureShortBarColor1() {
        return Color.parseColor("#665fff");
    }

    public static int getHandwriting_BloodPressureBackgroundHighAreaColor0() {
        return Color.parseColor("#33FFC500");
    }

    public static int getHandwriting_BloodPressureBackgroundHighAreaColor1() {
        return Color.parseColor("#80FFE800");
    }

    public static int getHandwriting_BloodPressureBackgroundLowAreaColor0() {
        return Color.parseColor("#3300E6FF");
    }

    public static int getHandwriting_BloodPressureBackgroundLowAreaColor1() {
        return Color.parseColor("#6600E6FF");
    }

    public static int getHandwriting_BloodPressureManualLongBarColor0() {
        return Color.parseColor("#FFC500");
    }

    public static int getHandwriting_BloodPressureManualLongBarColor1() {
        return Color.parseColor("#FFE800");
    }

    public static int getHandwriting_BloodPressureManualShortBarColor0() {
        return Color.parseColor("#0099AA");
    }

    public static int getHandwriting_BloodPressureManualShortBarColor1() {
        return Color.parseColor("#00E6FF");
    }

    /**
     * The weekly long bar pair holds the same two colors as the handwriting manual long bar pair
     * but in reverse order, so its gradient runs the other way; the short bar pairs match in
     * order.
     */
    public static int getWeeklyHandwriting_BloodPressureLongBarColor0() {
        return Color.parseColor("#FFE800");
    }

    public static int getWeeklyHandwriting_BloodPressureLongBarColor1() {
        return Color.parseColor("#FFC500");
    }

    public static int getWeeklyHandwriting_BloodPressureShortBarColor0() {
        return Color.parseColor("#0099AA");
    }

    public static int getWeeklyHandwriting_BloodPressureShortBarColor1() {
        return Color.parseColor("#00E6FF");
    }

    /**
     * Both ends have alpha 00, so anything drawn with this pair is fully transparent.
     */
    public static int getWeeklyHrvLineAreaColor0() {
        return Color.parseColor("#00000000");
    }

    public static int getWeeklyHrvLineAreaColor1() {
        return Color.parseColor("#00000000");
    }

    public static int getWeeklyHrvSleepBarColor0() {
        return Color.parseColor("#E4BE20");
    }

    public static int getWeeklyHrvSleepBarColor1() {
        return Color.parseColor("#E8EA58");
    }

    public static int getWeeklyHrvActivityBarColor0() {
        return Color.parseColor("#2AD7E8");
    }

    public static int getWeeklyHrvActivityBarColor1() {
        return Color.parseColor("#58E6E1");
    }

    public static int getHeartRateAreaColor0() {
        return Color.parseColor("#00DAE2FF");
    }

    public static int getHeartRateAreaColor1() {
        return Color.parseColor("#FF91EBF6");
    }

    public static int getHeartRateBarColor0() {
        return Color.parseColor("#FF00E8FF");
    }

    public static int getHeartRateBarColor1() {
        return Color.parseColor("#FF58BCEA");
    }

    public static int getBloodGlucoseAreaColor0() {
        return Color.parseColor("#00DAE2FF");
    }

    public static int getBloodGlucoseAreaColor1() {
        return Color.parseColor("#FF34E35B");
    }

    public static int getBloodGlucoseBarColor0() {
        return Color.parseColor("#FF298F61");
    }

    public static int getBloodGlucoseBarColor1() {
        return Color.parseColor("#FF0BFF00");
    }

    /**
     * The yearly weight chart in this code shades its area with the bar pair below, not with this
     * pair.
     */
    public static int getWeightAreaColor0() {
        return Color.parseColor("#0037174C");
    }

    public static int getWeightAreaColor1() {
        return Color.parseColor("#FF9D16BD");
    }

    public static int getWeightBarColor0() {
        return Color.parseColor("#FF6100FF");
    }

    public static int getWeightBarColor1() {
        return Color.parseColor("#FF7F3479");
    }
}
