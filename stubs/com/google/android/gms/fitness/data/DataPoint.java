// Stand-in for Google Fit (play-services-fitness is not served here); see the class comment.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Stand-in for Google Fit's DataPoint (play-services-fitness is not served): a time span and its values. */
public class DataPoint {
    private long startMillis;
    private long endMillis;
    private final Map<Field, Value> values = new HashMap<>();

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startMillis = unit.toMillis(start);
        endMillis = unit.toMillis(end);
        return this;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        return values.computeIfAbsent(field, f -> new Value());
    }
}
