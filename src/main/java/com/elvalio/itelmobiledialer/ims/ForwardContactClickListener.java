/*
 * Toggles one contact row in the forward-message picker between selected and unselected. It keeps
 * three activity collections in step: selectedStates (key mapped to 100, or to null when off),
 * selectedNumbers and contacts. The key is phoneNumber when it is non-null and fallbackNumber
 * otherwise. A selected contact takes its name from the row's name field in the first case and
 * from fallbackName in the second. Selecting also calls onContactSelected, and every click ends by
 * refreshing the adapter.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

import com.elvalio.itelmobiledialer.model.Contact;

final class ForwardContactClickListener implements View.OnClickListener {
	final ForwardMessageActivity.ContactAdapter owner;
	final String phoneNumber;
	final ForwardMessageActivity.ContactAdapter.ViewHolder holder;
	final String imageUri;
	final String fallbackNumber;
	final String fallbackName;

	ForwardContactClickListener(ForwardMessageActivity.ContactAdapter owner, String phoneNumber, ForwardMessageActivity.ContactAdapter.ViewHolder holder, String imageUri, String fallbackNumber, String fallbackName) {
		this.owner = owner;
		this.phoneNumber = phoneNumber;
		this.holder = holder;
		this.imageUri = imageUri;
		this.fallbackNumber = fallbackNumber;
		this.fallbackName = fallbackName;
	}

	@Override
	public final void onClick(View view) {
		// Stays at -100 when no stored contact matches, which skips the removal below.
		int matchIndex = -100;

		if (phoneNumber != null) {
			if (owner.activity.selectedStates.get(phoneNumber) == null) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				owner.activity.selectedStates.put(phoneNumber, 100);
				owner.activity.selectedNumbers.add(phoneNumber);
				Contact contact = new Contact(phoneNumber);
				contact.name = holder.nameInput.getText().toString();
				contact.imageUri = imageUri;
				owner.activity.contacts.add(contact);
				ForwardMessageActivity.onContactSelected(owner.activity);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
				// Stores null instead of removing the key, so the get on the next click returns
				// null and the row is selected again.
				owner.activity.selectedStates.put(phoneNumber, null);
				owner.activity.selectedNumbers.remove(phoneNumber);

				// Compares numbers case-insensitively and keeps only the last matching index, so
				// with duplicate entries only the last one is removed.
				for (int i = 0; i < owner.activity.contacts.size(); ++i) {
					if (owner.activity.contacts.get(i).phoneNumber.equalsIgnoreCase(phoneNumber)) {
						matchIndex = i;
					}
				}

				if (matchIndex >= 0) {
					owner.activity.contacts.remove(matchIndex);
				}
			}
		} else {
			if (owner.activity.selectedStates.get(fallbackNumber) == null) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				owner.activity.selectedStates.put(fallbackNumber, 100);
				owner.activity.selectedNumbers.add(fallbackNumber);
				Contact contact = new Contact(fallbackNumber);
				contact.name = fallbackName;
				contact.imageUri = imageUri;
				owner.activity.contacts.add(contact);
				ForwardMessageActivity.onContactSelected(owner.activity);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
				owner.activity.selectedStates.put(fallbackNumber, null);
				owner.activity.selectedNumbers.remove(fallbackNumber);

				// Same last-match search as above, keyed on fallbackNumber.
				for (int i = 0; i < owner.activity.contacts.size(); ++i) {
					if (owner.activity.contacts.get(i).phoneNumber.equalsIgnoreCase(fallbackNumber)) {
						matchIndex = i;
					}
				}

				if (matchIndex >= 0) {
					owner.activity.contacts.remove(matchIndex);
				}
			}
		}

		owner.activity.adapter.notifyDataSetChanged();
	}
}
