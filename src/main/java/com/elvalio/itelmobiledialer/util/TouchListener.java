/*
 * Records each touch position, refreshes the index preview, and hides the preview when the finger
 * lifts. The event is then passed to the activity's gesture detector, whose result decides whether
 * the touch is consumed.
 */
package com.elvalio.itelmobiledialer.util;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
  final CountrySelectionActivity activity;
  TouchListener(CountrySelectionActivity activity){
    this.activity = activity;
  }
    @Override
    public final boolean onTouch ( View v, MotionEvent event ) {
        // The coordinates go into static fields of CountrySelectionActivity before
        // updateIndexPreview is called.
        CountrySelectionActivity.touchX = event.getX();
      CountrySelectionActivity.touchY = event.getY();
        if ( event.getAction () == MotionEvent.ACTION_DOWN )
            ;
        else if ( event.getAction () == MotionEvent.ACTION_MOVE )
            ;
        activity.updateIndexPreview ();
        // The preview is refreshed before this check, so it is hidden only after handling the
        // final position.
        if ( event.getAction () == MotionEvent.ACTION_UP ) {
            activity.indexPreview.setVisibility ( View.INVISIBLE );
        }

        return activity.gestureDetector.onTouchEvent ( event );
    }
}
