/*
 * Builds an accessibility delegate that makes a view expose only the given text: it clears the
 * node's class name, empties the hint on API 26 and later where hintText exists, and sets the
 * content description. The JvmName keeps Java callers on ADAUtlisKt.
 */
@file:JvmName("ADAUtlisKt")
package com.teltario.mbsw.vivowatch_2.utils

import android.os.Build
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

fun accessibilityDelegate(text: String): View.AccessibilityDelegate {
    return object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(
                host: View?,
                info: AccessibilityNodeInfo
        )
        {
            super.onInitializeAccessibilityNodeInfo(host, info)

            info.let {
                it.className = null
                if (Build.VERSION.SDK_INT >= 26) {
                    it.hintText = ""
                }
                it.contentDescription = text
            }
        }
    }
}
