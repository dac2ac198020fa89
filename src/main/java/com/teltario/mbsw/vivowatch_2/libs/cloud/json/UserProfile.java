/*
 * Declares an empty public class with no fields or methods.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.json;

public class UserProfile {
}
