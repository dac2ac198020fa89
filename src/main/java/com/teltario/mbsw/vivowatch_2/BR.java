/*
 * Gives each data-binding variable name a fixed integer id, which InnerBrLookup in the mapper
 * turns back into the name.
 */
package com.teltario.mbsw.vivowatch_2;

public class BR {
  public static final int _all = 0;

  public static final int ViewModel = 1;

  public static final int clickListener = 2;

  public static final int deviceItem = 3;

  public static final int viewModel = 4;
}
