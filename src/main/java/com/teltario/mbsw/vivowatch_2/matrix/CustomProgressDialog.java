/*
 * Full-screen loading dialog with a transparent window, an animated logo, a message and an
 * optional progress bar from 0 to 100. The logo animation runs only between show and dismiss.
 * setMessage hides the bar and setProgress shows it.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class CustomProgressDialog extends Dialog
{
    private static final String TAG = Tag.Companion.getHEADER() + CustomProgressDialog.class.getSimpleName();

    private final ImageView mProgressImage;
    private final TextView mProgressMessage;
    private final ProgressBar mProgressBar;
    private final AnimationDrawable mLogoAnimation;


    public CustomProgressDialog(Context context)
    {
        super(context);
        this.setContentView(R.layout.loading_mask);

        mProgressImage = findViewById(R.id.progress);
        // The image's background in loading_mask must be an AnimationDrawable, or this cast throws
        // a ClassCastException.
        mLogoAnimation = (AnimationDrawable)mProgressImage.getBackground();
        mProgressMessage = findViewById(R.id.text);
        mProgressBar = findViewById(R.id.progress_bar);

        Window window = getWindow();
        if (null == window)
        {
            Log.w(TAG, "[init] getWindow() fail.");
            // With no window, the sizing, transparent background and progress bar setup below are
            // all skipped.
            return;
        }
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBar.setMax(100);
    }

    @Override
    public void show()
    {
        Log.d(TAG, "show()");
        super.show();

        // Started after super.show() so the animation begins once the dialog is up; dismiss stops
        // it after hiding.
        mLogoAnimation.start();
    }

    @Override
    public void dismiss()
    {
        Log.d(TAG, "dismiss()");
        super.dismiss();

        mLogoAnimation.stop();
    }

    /**
     * Whatever whichButton is, the listener runs when the dialog is cancelled and receives 0 as the
     * button argument.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener)
    {
        if (DialogInterface.BUTTON_NEGATIVE != whichButton)
        {
            Log.w(TAG, "[setButton] Unhandled condition.");
        }

        this.setOnCancelListener(new OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog)
            {
                listener.onClick(dialog, 0);
            }
        });
    }

    public void setMessage(String message)
    {
        mProgressMessage.setText(message);
        // A plain message hides the bar, so a later setProgress call is needed to show it again.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    public void setProgress(String message, int progress)
    {
        // A null message keeps the text already shown.
        if (null != message)
        {
            mProgressMessage.setText(message);
        }

        // Values outside 0 to 100 are replaced with 1. For example, setProgress(msg, 150) and
        // setProgress(msg, -5) both set a progress of 1, not a full or empty bar.
        if (progress < 0 || 100 < progress)
        {
            progress = 1;
        }

        mProgressBar.setProgress(progress);
        mProgressBar.setVisibility(View.VISIBLE);
    }
}
