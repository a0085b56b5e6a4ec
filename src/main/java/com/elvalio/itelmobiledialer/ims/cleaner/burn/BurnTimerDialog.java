/*
 * Builds and shows the burn-time picker: a dialog with the endless wheel, a snapping scroll
 * listener, and Done and Cancel buttons. selectedIndex, centerX and centerY are static fields
 * shared with the package's listeners. selectedIndex starts from the stored index, is rewritten by
 * each finished snap, and is read by DoneClickListener.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.customview.SmoothScrollLinearLayoutManager;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

public final class BurnTimerDialog {
    static int selectedIndex;
    static float centerX = 0, centerY = 0;

    /**
     * Shows disappearing message time choices
     * @param context Context for show dialog
     * @param seenKey Key under which the chosen burn time is stored
     */
    public static void show(Context context, String seenKey) {
        // Row height of 40 dp converted to pixels and passed as itemSize for snapping; at density
        // 2.0 this is 80 px.
        int scrollDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, ResourceHelper.getDisplayMetrics());
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.burn_timer_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.burn_timer_list);
        final SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager();
        layoutManager.setContext(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BurnTimeAdapter(context));
        selectedIndex = DataHelper.getInstance(context).getBurnTimerIndex(seenKey);
        // A stored index of -1 starts in the middle of the endless range, Integer.MAX_VALUE/2 =
        // 1073741823, leaving room to scroll both ways.
        if(selectedIndex==-1) {
            selectedIndex = Integer.MAX_VALUE/2;
        }

        // Starting one row above the selection puts the selected row at child index 1, the row the
        // listeners style and read as selected.
        layoutManager.scrollToPosition(selectedIndex-1);
        recyclerView.addOnScrollListener(new BurnScrollListener(layoutManager, scrollDistance, recyclerView));
        Button doneButton = dialog.findViewById(R.id.done_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        doneButton.setOnClickListener(new DoneClickListener(dialog, context, seenKey));
        cancelButton.setOnClickListener(new CancelClickListener(dialog));
        dialog.show();
        // Fires after the dialog's first layout, when the visible rows exist to be styled.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(recyclerView, layoutManager));
    }
}
