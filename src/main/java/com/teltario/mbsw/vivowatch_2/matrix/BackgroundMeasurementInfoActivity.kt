/*
 * Shows a background-measurement info screen: it loads a fixed layout, sets the title, hides the
 * inherited settings button and labels the content text for accessibility.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.utils.Tag

class BackgroundMeasurementInfoActivity : BaseActivity() {
    private val TAG = Tag.HEADER + BackgroundMeasurementInfoActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the findViewById call below, since that lookup searches this
        // layout.
        setContentView(R.layout.activity_background_measurement_info)

        this.setTitle(MainApplication.applicationContext().getString(R.string.covid19_info_title))
        settingBtn.visibility = View.GONE

        var contentInfoTextView = findViewById<TextView>(R.id.content)
        // The two strings are joined with a comma into one description, so accessibility services
        // read them as a single label.
        contentInfoTextView.contentDescription = (MainApplication.applicationContext().getString(R.string.covid19_spo2_info) + "," + getString(R.string.content_description))
    }
}
