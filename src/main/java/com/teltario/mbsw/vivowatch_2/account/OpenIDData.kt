/*
 * Identity from an external login; type holds an OpenType name.
 */
package com.teltario.mbsw.vivowatch_2.account

data class OpenIDData(val email: String,
                      val id: String,
                      val name: String,
                      val type: String)
