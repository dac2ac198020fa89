/*
 * Declares an empty class with no fields or methods.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.account;

public class TempLogin
{
}
