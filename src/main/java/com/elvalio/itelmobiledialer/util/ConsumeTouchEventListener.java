/*
 * Touch listener that returns true for every event, so the touch is consumed on the view it is set
 * on.
 */
package com.elvalio.itelmobiledialer.util;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchEventListener implements View.OnTouchListener {
   final DialogHelper dialogHelper;

   ConsumeTouchEventListener(DialogHelper dialogHelper) {
      this.dialogHelper = dialogHelper;
   }

   // Consumes every touch event
   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      return true;
   }
}
