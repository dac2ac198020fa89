/*
 * Deprecated bit-coded status constants: each mask equals its group's base code, so EXCEPTION &
 * STOP_MASK and EXECUTE_SUCCESS & EXECUTE_MASK are both non-zero.
 */
package com.teltario.mbsw.vivowatch_2.libs.task;

@Deprecated
public class TaskStatus {

    public static final int CANCELLED = 0x01000000;
    public static final int STOP_MASK = 0x01000000;
    public static final int EXCEPTION = 0x01000001;

    public static final int START_PENDING = 0x00010000;
    public static final int START_MASK = 0x00010000;

    public static final int EXECUTE_RUNNING = 0x00100000;
    public static final int EXECUTE_MASK = 0x00100000;

    public static final int EXECUTE_SUCCESS = 0x00100100;
    public static final int EXECUTE_FAILURE = 0x00100101;
}
