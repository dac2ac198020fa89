/*
 * Small permission helpers: a Context check for whether a permission is granted, and a Fragment
 * request that shows a rationale first when needed.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

fun Context.hasPermission(permission: String) =
        ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

@TargetApi(Build.VERSION_CODES.M)
fun Fragment.requestPermissionWithRationale(permission: String, requestCode: Int,
                                            snackbar: Snackbar) {
    val provideRationale = shouldShowRequestPermissionRationale(permission)

    // When the system says a rationale should be shown, only the given Snackbar is displayed and
    // no permission request is made here. Otherwise the permission is requested directly with
    // requestCode.
    if (provideRationale) {
        snackbar.show()
    } else {
        requestPermissions(arrayOf(permission), requestCode)
    }
}
