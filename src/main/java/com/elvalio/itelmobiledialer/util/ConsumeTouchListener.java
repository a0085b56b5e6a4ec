/*
 * Touch listener that claims every touch event on its view by returning true.
 */
package com.elvalio.itelmobiledialer.util;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
   final DialogHelper dialogHelper;

   ConsumeTouchListener(DialogHelper dialogHelper) {
      this.dialogHelper = dialogHelper;
   }

   // Consumes every touch event
   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      return true;
   }
}
