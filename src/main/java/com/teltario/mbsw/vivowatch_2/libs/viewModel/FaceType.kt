/*
 * Tags each watch face entry as a default, customize or extend face.
 */
package com.teltario.mbsw.vivowatch_2.libs.viewModel

enum class FaceType{
    DEFAULT, CUSTOMIZE, EXTEND
}
