/*
 * Opens a copy, paste and select-all tooltip next to the dialer's number field on a long press.
 * Each press stores a new PopupWindow in activity.tooltipPopup. The three button listeners reach
 * the activity through this listener, so they act on the popup opened last and dismiss that one.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.pbxdialer.R;

final class TooltipLongClickListener implements View.OnLongClickListener {
  final ITelMobileDialerGUI activity;

  TooltipLongClickListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onLongClick(View v) {
    activity.tooltipPopup = new PopupWindow(activity.getApplicationContext());
    
    LayoutInflater inflater = (LayoutInflater)
        activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.tooltip_layout, null);
    
    activity.tooltipPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    activity.tooltipPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    activity.tooltipPopup.setFocusable(true);
    activity.tooltipPopup.setContentView(layout);
    activity.tooltipPopup.setBackgroundDrawable(new BitmapDrawable());
    
    int location[] = new int[2];
    v.getLocationOnScreen(location);
    Rect anchorRect = new Rect(location[0], location[1], location[0] + v.getWidth(),
        location[1] + v.getHeight());

    layout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    int popupHeight = layout.getMeasuredHeight();
    int popupWidth = layout.getMeasuredWidth();
    // Centres the popup horizontally on the anchor and puts its top 20 px below the anchor's
    // vertical middle. An anchor spanning x 0 to 200 and y 100 to 160, with an 80 px popup, gives
    // x = 100 - 40 = 60 and y = 160 - (30 - 20) = 150.
    int x = anchorRect.centerX() - (popupWidth / 2);
    int y = anchorRect.bottom - (anchorRect.height() / 2 - 20);
    activity.tooltipPopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    
    // Each press rebinds the activity's button fields to the buttons of the new popup.
    activity.copyButton = (Button) layout.findViewById(R.id.copy_button);
    activity.copyButton.setOnClickListener(new CopyClickListener(this));
    
    activity.pasteButton = (Button) layout.findViewById(R.id.paste_button);
    activity.pasteButton.setOnClickListener(new PasteClickListener(this));
    
    activity.selectAllButton = (Button) layout.findViewById(R.id.select_all_button);
    activity.selectAllButton.setOnClickListener(new TooltipSelectAllListener(this));
    // Returning true consumes the long click, so no default long-press action also runs.
    return true;
  }
}
