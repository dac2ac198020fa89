/*
 * Shows an information page whose toolbar title follows the info_type extra, cast to
 * ContentFragmentActivity.InfoType. The pulse O2 type sets the SpO2 title. The sleep type sets the
 * sleep title and also locks the screen to portrait. Any other type keeps the default title.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.content.pm.ActivityInfo
import android.os.Bundle

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity

class PulseO2InfoActivity : BaseActivity() {

    private var mInfoType = ContentFragmentActivity.InfoType.TITLE_PULSE_O2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pulseo2_info)

        intent.apply {
            mInfoType = extras?.get("info_type") as ContentFragmentActivity.InfoType
        }

        when (mInfoType) {
            ContentFragmentActivity.InfoType.TITLE_PULSE_O2 -> {
                title = getString(R.string.toolbar_title_spo2)
            }
            ContentFragmentActivity.InfoType.TITLE_SLEEP -> {
                title = getString(R.string.toolbar_title_sleep)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            else -> {
            }
        }
    }

}
