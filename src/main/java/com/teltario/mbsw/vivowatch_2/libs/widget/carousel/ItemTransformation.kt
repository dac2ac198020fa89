/*
 * Holds the scale factors and the translation offsets, in pixels, that a post-layout listener
 * computes for one carousel child.
 */
package com.teltario.mbsw.vivowatch_2.libs.widget.carousel

class ItemTransformation {

    val mScaleX: Float
    val mScaleY: Float
    val mTranslationX: Float
    val mTranslationY: Float

    constructor(scaleX: Float, scaleY: Float, translationX: Float, translationY: Float) {
        mScaleX = scaleX
        mScaleY = scaleY
        mTranslationX = translationX
        mTranslationY = translationY
    }
}
