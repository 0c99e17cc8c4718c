/*
 * Two-state button: each click flips the state, swaps the background resource and reports the new
 * state to the ToggleListener. setSelected changes state and background without a report.
 */
package com.galvarix.util;

import android.view.View;

public final class ToggleClickListener
  implements View.OnClickListener
{
  public ToggleClickListener(View button, int selectedIcon, int unselectedIcon, ToggleListener listener)
  {
    this.view = button;
    this.selectedBg = selectedIcon;
    this.normalBg = unselectedIcon;
    this.listener = listener;
    // Replaces any earlier click listener; no background is set until the first click or
    // setSelected.
    this.view.setOnClickListener(this);
  }

  private void updateBackground()
  {
    if (!selected) {
      this.view.setBackgroundResource(normalBg);
    } else {
      this.view.setBackgroundResource(selectedBg);
    }
  }

  public final void onClick(View v)
  {
    this.selected = (!selected);
    updateBackground();
    listener.onToggle(view, this.selected);
  }
  
  private boolean selected;
  private View view;
  private int selectedBg;
  private int normalBg;
  private ToggleListener listener;

  public final void setSelected(boolean value)
  {
    this.selected = value;
    updateBackground();
  }
}
