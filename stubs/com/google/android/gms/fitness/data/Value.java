// Stand-in for Google Fit (play-services-fitness is not served here); see the class comment.
package com.google.android.gms.fitness.data;

/** Stand-in for Google Fit's Value (play-services-fitness is not served). */
public class Value {
    private Object value;

    public void setInt(int value) {
        this.value = value;
    }

    public void setFloat(float value) {
        this.value = value;
    }

    public void setActivity(String activity) {
        this.value = activity;
    }

    public int asInt() {
        return (Integer) value;
    }

    public float asFloat() {
        return (Float) value;
    }

    public String asActivity() {
        return (String) value;
    }
}
