/*
 * Shows a static PTT information screen by setting its layout and title, with no other behavior.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.os.Bundle;

import com.teltario.mbsw.vivowatch_2.R;

public class PTTInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ptt_info);
        setTitle(getString(R.string.ptt_info_title));
    }

}
