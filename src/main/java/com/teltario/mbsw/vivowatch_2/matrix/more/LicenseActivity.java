/*
 * Shows the license screen by setting the activity_license layout and titling the activity with
 * the more_license string.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.os.Bundle;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;

public class LicenseActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        setTitle(getString(R.string.more_license));
    }
}
