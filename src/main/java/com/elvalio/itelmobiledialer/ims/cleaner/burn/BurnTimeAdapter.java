/*
 * Feeds the wheel an effectively endless list. It reports Integer.MAX_VALUE items and cycles the
 * label array by position modulo its length. Each row's tag is its raw adapter position, which the
 * scroll and animation code read back as the selection. The context must be an Activity, because
 * the inflater is taken from it.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

final class BurnTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String[] labels = ResourceHelper.getStringArray(R.array.burn_time_display_data);
    private LayoutInflater inflater;

    BurnTimeAdapter(Context context) {
        inflater = ((Activity) context).getLayoutInflater();
    }

    @NonNull
    @Override public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = inflater.inflate(R.layout.burn_timer_data_row, parent, false);
        return new LabelHolder(row);
    }

    @Override public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LabelHolder) {
            LabelHolder labelHolder = (LabelHolder) holder;
            // With 5 labels, position 12 shows labels[2].
            int index = position % labels.length;
            labelHolder.label.setText(labels[index]);
            // The tag is the raw position rather than the label index, so the selection can be
            // reduced modulo any array of the same length.
            labelHolder.label.setTag(position);
        }
    }

    @Override public final int getItemCount() {
        return Integer.MAX_VALUE; //set Size to maximum so that we have scope to scroll infinitely
    }

    public final class LabelHolder extends RecyclerView.ViewHolder {
        final TextView label;
        public LabelHolder(View itemView) {
            super(itemView);
            // The root view of the row layout must itself be a TextView, or this cast fails.
            label = (TextView) itemView;
        }
    }
}
