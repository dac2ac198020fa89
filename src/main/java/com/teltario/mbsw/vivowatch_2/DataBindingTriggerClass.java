/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.teltario.mbsw.vivowatch_2;

public class DataBindingTriggerClass {
}
