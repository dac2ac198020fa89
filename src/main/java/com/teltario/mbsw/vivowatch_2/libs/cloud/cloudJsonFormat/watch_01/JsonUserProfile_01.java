/*
 * Empty class; CloudRequestFake_01 and CloudRequestFake_02 serialize its instances with Gson as
 * upload JSON.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudJsonFormat.watch_01;

public class JsonUserProfile_01 {
}
