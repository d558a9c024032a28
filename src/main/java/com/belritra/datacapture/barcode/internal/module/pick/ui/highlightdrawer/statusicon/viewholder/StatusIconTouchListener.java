/*
 * Turns touches into status icon clicks: a press counts only when it lands inside the icon, and a
 * release soon after it fires the holder's click callback with its tracked object.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder;

import android.view.MotionEvent;
import android.view.View;

import com.belritra.datacapture.core.common.geometry.Point;

import kotlin.jvm.functions.Function1;

public final class StatusIconTouchListener implements View.OnTouchListener {

  public long lastPressTime;

  public final StatusIconViewHolder holder;

  public StatusIconTouchListener(StatusIconViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    if (v != null && event != null) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Adds the view's position to the event's view-local coordinates before testing the
          // point against the icon position.
          if (this.holder.containsPoint.invoke(new Point(v.getX() + event.getX(),
              v.getY() + event.getY()), this.holder.iconData.position)) {
            this.lastPressTime = System.currentTimeMillis();
            return true;
          }
          break;
        case MotionEvent.ACTION_UP:
          // A short press counts as a click on the status icon
          if (System.currentTimeMillis() - this.lastPressTime < 200L) {
            // Example: a press at 1000 ms and a release at 1150 ms give 150, under 200, so the
            // click fires; a release at 1250 ms returns false.
            v.performClick();
            final Function1 it;
            if ((it = this.holder.onClick) != null) {
              it.invoke(this.holder.trackedObject);
            }

            return true;
          }
      }
    }

    return false;
  }

}
