/*
 * Fills the activity's side index from CountryCodes.countryNames on a pre-draw pass and hides the
 * index preview. Returning true lets every draw go ahead.
 */
package com.elvalio.itelmobiledialer.util;

import android.view.View;
import android.view.ViewTreeObserver;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  final CountrySelectionActivity activity;
  PreDrawListener(CountrySelectionActivity activity){
    this.activity = activity;
  }
  @Override
  public final boolean onPreDraw() {
    // firstDraw is a static field on CountrySelectionActivity, and clearing it here means later
    // pre-draw passes skip this work while it stays false.
    if(CountrySelectionActivity.firstDraw) {
      CountrySelectionActivity.firstDraw = false;
      activity.sideIndex.populateSideIndex(CustomLinearLayout.buildSideIndex(new ArrayList<>(Arrays.asList(CountryCodes.countryNames))));
      activity.indexPreview.setVisibility(View.INVISIBLE);
    }
    return true;
  }
}
