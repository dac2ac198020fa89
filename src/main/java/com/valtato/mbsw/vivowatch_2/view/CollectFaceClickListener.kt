/*
 * Callback through which the adapter reports the selected index, or -1 when cleared.
 */
package com.valtato.mbsw.vivowatch_2.view

interface CollectFaceClickListener {
    fun onCollectFaceSelect(selectIndex: Int)
}
