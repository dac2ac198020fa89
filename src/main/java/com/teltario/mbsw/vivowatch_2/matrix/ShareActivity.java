/*
 * Declares fields for two buttons and an image view but defines no methods, so it sets no layout
 * and assigns none of them.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;

public class ShareActivity extends AppCompatActivity {
    private final static String TAG = "ShareAct";

    private Button mBackBtn = null;
    private Button mShareBtn = null;

    private ImageView mShareImage = null;

}
