/*
 * Shared integer status codes and timeout values for BLE operations, all compile-time constants.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth;

public class BleDefine {

    /**
     * Codes count up from -1 by one: SUCCESS 0, FAIL 1, TIMEOUT 2, up to BOND 8, so each is
     * distinct and inserting one shifts every code after it.
     */
    public static final int UNKNOW = -1;

    // Base
    public static final int SUCCESS = UNKNOW + 1;
    public static final int FAIL = UNKNOW + 2;
    public static final int TIMEOUT = UNKNOW + 3;
    public static final int CONNECTING = UNKNOW + 4;
    public static final int DISCOVERING = UNKNOW + 5;
    public static final int READING = UNKNOW + 6;
    public static final int WRITEING = UNKNOW + 7;
    public static final int SETMTU = UNKNOW + 8;
    public static final int BOND = UNKNOW + 9;

    // Timeout
    public static final int TIMEOUT_CONNECT = 20000 * 2;
    /**
     * Worked out, discovery is 60000 and MTU 20000; connect above is 40000, and notify and bond
     * are 5000 each.
     */
    public static final int TIMEOUT_DISCOVERY_SERVICE = 30000 * 2;
    public static final int TIMEOUT_MTU = 10000 * 2;
    public static final int TIMEOUT_READ = 3000;
    public static final int TIMEOUT_WRITE = 3000;
    public static final int TIMEOUT_NOTIFY = 5000 * 1;
    public static final int TIMEOUT_BOND = 5000 * 1;

}
