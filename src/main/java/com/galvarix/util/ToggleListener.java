/*
 * Told which view was toggled and its new selected state after each click.
 */
package com.galvarix.util;

import android.view.View;

public abstract interface ToggleListener
{
  public abstract void onToggle(View view, boolean selected);
}
