/*
 * Lets the user remove a paired device identified by a serial number extra. onCreate reads
 * EXTRA_SERIAL_NUMBER and, if it is absent or empty, logs and calls finish, then binds the back
 * and unpair images. Back closes the screen without setting a result. Unpair deletes that device's
 * rows through the device DAO on the IO dispatcher, then reports RESULT_OK and finishes.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.ImageView

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase
import com.teltario.mbsw.vivowatch_2.utils.Tag

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UnpairDeviceActivity : BaseActivity() {

    companion object {
        @JvmStatic
        val EXTRA_SERIAL_NUMBER = "com.teltario.mbsw.vivowatch_2.extra.serialnumber"
    }

    private val TAG = Tag.HEADER + UnpairDeviceActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var serialNumber:String = intent?.extras?.getString(EXTRA_SERIAL_NUMBER) ?: ""
        if (serialNumber.isEmpty()) {
            Log.e(TAG, "Serial number is empty.")
            finish()
        }

        setContentView(R.layout.activity_unpair)
        val ivBack: ImageView = findViewById(R.id.ivBack)
        ivBack.setOnClickListener {
            back()
        }

        val ivUnpair: ImageView = findViewById(R.id.iv_unpair)
        ivUnpair.setOnClickListener {
            unpair(serialNumber)
        }
    }

    private fun back() {
        finish()
    }

    private fun unpair(serialNumber: String) {
        // GlobalScope ties the deletion to no lifecycle, so it runs to the end even if the screen
        // closes first. RESULT_OK is set even when getDeviceDao returns null.
        GlobalScope.launch(Dispatchers.IO) {
            DailyDataRoomDatabase.getDatabase(applicationContext).getDeviceDao()?.let { dao ->
                dao.deleteByDeviceId(serialNumber)
                Log.d(TAG, "Delete device:$serialNumber from DB")
            }
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
