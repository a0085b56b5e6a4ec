/*
 * Selects the whole number field and leaves the tooltip open, so a following paste replaces all of
 * the text.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class TooltipSelectAllListener implements View.OnClickListener {
  final TooltipLongClickListener owner;

  TooltipSelectAllListener(TooltipLongClickListener owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    owner.activity.numberView.selectAll();
  }
}
