package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the officers an advance search found: photo, name, designation and office, with a star
 * that adds the officer to or removes him from the favourites. A row opens the contact details.
 */
final class AdvanceSearchContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RequestManager glide;
    private final AdvanceSearchActivity activity;
    private ArrayList<ContactEntry> items;
    private HashMap<String, Boolean> favoritePins = new HashMap<String, Boolean>();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    AdvanceSearchContactAdapter(RequestManager glide, AdvanceSearchActivity activity) {
        this.glide = glide;
        this.activity = activity;
    }

    final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * The map is kept, not copied: the activity refills it on each favourites load.
     */
    final void setFavorites(HashMap<String, Boolean> favoritePins, RecyclerView.LayoutManager layoutManager) {
        this.favoritePins = favoritePins;
        this.layoutManager = layoutManager;
    }

    /**
     * Shows the given officers from the top; null shows none.
     */
    final void setItems(ArrayList<ContactEntry> items) {
        this.items = items;
        notifyDataSetChanged();
        if (layoutManager != null && getItemCount() > 0) {
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phonebook_directory_search_contact_row, parent, false);
        return new OfficerViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OfficerViewHolder officer = (OfficerViewHolder) holder;
        ContactEntry entry = items.get(position);
        officer.entry = entry;
        officer.nameView.setText(entry.name == null || entry.name.length() == 0 ? entry.actualPin : entry.name);
        String details = entry.designation == null ? "" : entry.designation;
        if (entry.officeName != null && entry.officeName.length() > 0) {
            details = details.length() > 0 ? details + ", " + entry.officeName : entry.officeName;
        }
        officer.numberView.setText(details.length() > 0 ? details : entry.number);
        if (ProfileManager.profilePictureExists(activity, entry.number)) {
            File photoFile = ProfileManager.getProfilePictureFile(activity, entry.number);
            glide.load(photoFile.getAbsolutePath()).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(photoFile.lastModified())))
                    .into(officer.photoView);
        } else {
            officer.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
        }
        officer.favouriteView.setImageResource(favoritePins.containsKey(entry.actualPin) ? R.drawable.ic_favourite : R.drawable.ic_cancel_favourite);
    }

    final class OfficerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final TextView numberView;
        final ImageView photoView;
        final ImageView favouriteView;
        ContactEntry entry;

        OfficerViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.person_name);
            numberView = itemView.findViewById(R.id.mobile_no);
            photoView = itemView.findViewById(R.id.contact_person_image);
            favouriteView = itemView.findViewById(R.id.add_to_contacts);
            favouriteView.setOnClickListener(this);
            itemView.findViewById(R.id.content2).setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (entry == null) {
                return;
            }
            if (view == favouriteView) {
                DataHelper dataHelper = DataHelper.getInstance(activity);
                if (favoritePins.containsKey(entry.actualPin)) {
                    dataHelper.deletePreference(entry.actualPin);
                    favoritePins.remove(entry.actualPin);
                } else {
                    dataHelper.addFavorite(entry);
                    favoritePins.put(entry.actualPin, true);
                }
                notifyItemChanged(getAdapterPosition());
                return;
            }
            Intent intent = new Intent(activity, ShowDetailsActivity.class);
            intent.putExtra("isSubscriber", true);
            intent.putExtra("name", entry.name);
            intent.putExtra("number", entry.actualPin);
            activity.startActivity(intent);
        }
    }
}
