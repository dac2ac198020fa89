/*
 * Inflates a dashboard button layout into itself and offers setters that show an icon, a
 * handwriting icon, or text either on one line or as a value with a unit. Both constructors call
 * loadView first, so the child view fields are bound before any setter runs. The attribute
 * constructor then applies an optional buttonIcon resource from XML. setText decides which text
 * views are visible, so only one of the two text layouts shows at a time.
 */
package com.teltario.mbsw.vivowatch_2.dashboard.button;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;

public class NormalDashboardButton extends DashboardButton {
    private static final String TAG = NormalDashboardButton.class.getSimpleName();

    // components
    private ImageView mIcon = null;
    private ImageView mHandwritingIcon = null;
    private TextView mOneLineText = null;
    private TextView mTwoLineText = null;
    private TextView mTwoLineUnit = null;

    public NormalDashboardButton(Context context) {
        super(context);
        loadView();
    }

    public NormalDashboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView();

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NormalDashboardButton);
        // -1 means the attribute is absent, so the layout's own icon state stays as it is.
        final int iconResId = typedArray.getResourceId(R.styleable.NormalDashboardButton_buttonIcon, -1);
        if (-1 != iconResId) {
            setIcon(iconResId);
        }
        typedArray.recycle();
    }

    /**
     * Inflating with this as the root attaches the children directly to the button, and the
     * findViewById lookups must come after it or they would find nothing.
     */
    private void loadView() {
        LayoutInflater.from(getContext()).inflate(R.layout.dashboard_normal_button, this);

        this.mIcon = this.findViewById(R.id.icon);
        this.mHandwritingIcon = this.findViewById(R.id.handwriting_icon);
        this.mOneLineText = this.findViewById(R.id.oneline_text);
        this.mTwoLineText = this.findViewById(R.id.twoline_text);
        this.mTwoLineUnit = this.findViewById(R.id.twoline_unit);
    }

    /**
     * Setting visibility here means this call alone shows the icon, whatever visibility it had
     * before.
     */
    public void setIcon(@androidx.annotation.NonNull int resId) {
        this.mIcon.setImageResource(resId);
        this.mIcon.setVisibility(VISIBLE);
    }

    public void setHandwritingIcon(@androidx.annotation.NonNull int resId) {
        this.mHandwritingIcon.setImageResource(resId);
        this.mHandwritingIcon.setVisibility(VISIBLE);
    }

    /**
     * Passes a null unit, which selects the one-line layout.
     */
    public void setText(@androidx.annotation.NonNull String text) {
        this.setText(text, null);
    }

    /**
     * A null unit puts the text in the one-line view and hides both two-line views. Any non-null
     * unit, even an empty one, uses the two-line views and hides the one-line view. For example,
     * setText("72", "bpm") shows the two-line form. Hidden views keep their old text.
     */
    public void setText(@androidx.annotation.NonNull String text, @androidx.annotation.Nullable String unit) {
        if (null == unit) {
            this.mOneLineText.setText(text);
            this.mOneLineText.setVisibility(VISIBLE);
            this.mTwoLineText.setVisibility(GONE);
            this.mTwoLineUnit.setVisibility(GONE);
        } else {
            this.mTwoLineText.setText(text);
            this.mTwoLineUnit.setText(unit);
            this.mOneLineText.setVisibility(GONE);
            this.mTwoLineText.setVisibility(VISIBLE);
            this.mTwoLineUnit.setVisibility(VISIBLE);
        }
    }
}
