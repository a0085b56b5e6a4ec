/*
 * Shows a list of group members passed in by phone number, each row with a name, the number and a
 * rounded picture. onCreate reads the title and number array from the launching intent, fills the
 * header, attaches a close handler and hands the numbers to a ContactAdapter behind a vertical
 * RecyclerView. The adapter resolves names and pictures lazily while binding rows and keeps both
 * per number in maps that live as long as the adapter, so each number is looked up at most once.
 */
package com.elvalio.itelmobiledialer.ims;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupMemberPickerActivity extends BaseActivity {
	ArrayList<String> members;
	ArrayList<String> contactNames;
	TextView	cancelButton;
	TextView	headerView;
	RecyclerView memberRecycler;
	ContactAdapter adapter;
	LinearLayoutManager layoutManager;
	String pageTitle;
	String[] memberList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_picker);

		pageTitle = getIntent().getStringExtra("page_title");

		// The "member_list" extra must be present, because the loop below iterates the array
		// directly.
		memberList = getIntent().getStringArrayExtra("member_list");
		members = new ArrayList<>();
		for (String member : memberList)
			members.add(member);

		contactNames=  DataHelper.getInstance(this).getNamesForNumbers(memberList);
		cancelButton = (TextView) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new CloseClickListener(this));

		setStatusBar(findViewById(R.id.status_bar));

		headerView = (TextView) findViewById(R.id.header);
		headerView.setText(pageTitle);
		memberRecycler = (RecyclerView) findViewById(R.id.member_list);
		layoutManager = new LinearLayoutManager(this);
		memberRecycler.setLayoutManager(layoutManager);
		adapter = new ContactAdapter(members,contactNames);
		memberRecycler.setAdapter(adapter);
	}


	public final class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<String> numbers;
		private ArrayList<String> names;
		final GroupMemberPickerActivity activity = GroupMemberPickerActivity.this;

		private GroupMemberPickerActivity getActivity(){
			return GroupMemberPickerActivity.this;
		}

		// resolved contact names and rounded contact images, keyed by number
		private HashMap<String,String> nameCache;
		private HashMap<String, RoundedBitmapDrawable> imageCache;

		public ContactAdapter(ArrayList<String> mems, ArrayList<String> memnames) {
			numbers = mems;
			names = memnames;

			nameCache = new HashMap<>();
			imageCache = new HashMap<>();
		}

		public final class ContactViewHolder extends RecyclerView.ViewHolder {
			TextView nameView;
			TextView numberView;
			ImageView contactImage;
			LinearLayout root;
			final ContactAdapter adapter = ContactAdapter.this;

			public ContactViewHolder(View row) {
				super(row);

				root = (LinearLayout) row;
				contactImage = (ImageView) row.findViewById(R.id.contact_image);
				nameView = (TextView) row.findViewById(R.id.contact_name);
				numberView = (TextView) row.findViewById(R.id.contact_number);
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			View v = inflater.inflate(R.layout.group_member_row, parent, false);
			ContactViewHolder holder = new ContactViewHolder(v);
			return holder;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			if (holder instanceof ContactViewHolder) {
				final ContactViewHolder vh = (ContactViewHolder) holder;
				String number = numbers.get(position);

				String name;
				// The check uses containsKey rather than a null test, so a number whose lookup
				// returned null is still cached and is not queried again when its row is rebound
				// on scroll.
				if (!nameCache.containsKey(number)) {
					name = ContactHelper.getContactName(getActivity(), number);
					nameCache.put(number, name);
				}
				else
					name = nameCache.get(number);

				// A missing name and an empty name both fall back to the unknown label.
				if (name == null || "".equals(name))
					vh.nameView.setText(R.string.unknown);
				else
					vh.nameView.setText(name);

				Bitmap bmp = null;
				RoundedBitmapDrawable dr = null;
				if (!imageCache.containsKey(number)) {
					// The profile picture is tried first at 96 by 96 (192/2), and the contact
					// photo is read only when that returns null.
					bmp = ProfileManager.loadProfilePicture(getActivity(), number,192/2,192/2);
					if (bmp != null) {
						dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bmp);
						// A radius of half the longer side turns a square bitmap into a circle: 96
						// by 96 gives a radius of 48. The int division drops the odd remainder.
						dr.setCornerRadius(Math.max(bmp.getWidth(), bmp.getHeight()) / 2);
						imageCache.put(number, dr);
					}
					else {
						// If this source also fails, null is stored, which marks the number as
						// having no picture so neither source is read again for it.
						bmp = ContactHelper.loadContactPhoto(getActivity(), number);
						if (bmp != null) {
							dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bmp);
							dr.setCornerRadius(Math.max(bmp.getWidth(), bmp.getHeight()) / 2);
							imageCache.put(number, dr);
						}
						else
							imageCache.put(number, null);
					}
				}
				else
					dr = imageCache.get(number);
				// A cached null lands here too and shows the placeholder, which also replaces any
				// image left over from a recycled row.
				if (dr != null) {
					vh.contactImage.setImageDrawable(dr);
				}
				else {
					vh.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
				}
				vh.numberView.setText(number);

				// A new listener is made on every bind, so a recycled row always carries the
				// number it currently shows.
				vh.root.setOnClickListener(new SmsChatClickListener(vh,number));
			}
		}

		@Override
		public final int getItemCount() {
			// A null list gives an empty list rather than failing.
			if (numbers == null)
				return 0;
			return numbers.size();
		}

	}
}
