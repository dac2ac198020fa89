package com.valtato.mbsw.vivowatch_2.view

import com.teltario.mbsw.vivowatch_2.view.AsusFaceDecoration

/**
 * The history grid is spaced like the downloaded-face grid.
 */
class CollectFaceDecoration(space: Int) : AsusFaceDecoration(space)
