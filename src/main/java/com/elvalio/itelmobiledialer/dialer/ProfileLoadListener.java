/*
 * Fills the profile screen from the profile info that ProfileManager returns. Each value is used
 * only when it is non-null and not the text "null" in any case. Accepted email, designation and
 * other numbers are also copied into UserSession, while the name only fills the name field and
 * enables a gender option.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.pbxdialer.R;

final class ProfileLoadListener implements ProfileManager.ProfileInfoCallback {
    final ProfileActivity activity;

    ProfileLoadListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onProfileInfo(ProfileManager.ProfileInfo profileInfo) {
        String text;
        if (profileInfo.name != null && !profileInfo.name.equalsIgnoreCase("null")) {
            // A name starting with the male initial enables the first gender option; every other
            // name enables the second, whether or not it starts with the female initial.
            if (profileInfo.name.startsWith(this.activity.getString(R.string.name_initial_male))) {
                this.activity.genderGroup.getChildAt(0).setEnabled(true);
                // Only the leading initial is removed; the rest of the name is kept as sent.
                text = profileInfo.name.substring(this.activity.getString(R.string.name_initial_male).length()).trim();
                this.activity.nameField.setText(text);
            } else {
                this.activity.genderGroup.getChildAt(1).setEnabled(true);
                String initial = this.activity.getString(R.string.name_initial_female);
                // Unlike the male branch, the female initial is stripped only if present, so a
                // name with no initial is shown just trimmed.
                text = (profileInfo.name.startsWith(initial) ? profileInfo.name.substring(initial.length()) : profileInfo.name).trim();
                this.activity.nameField.setText(text);
            }
        }
        if (profileInfo.email != null) {
            text = "null";
            if (!profileInfo.email.equalsIgnoreCase(text)) {
                UserSession.setEmailAddress(profileInfo.email);
                this.activity.emailField.setText(profileInfo.email);
            }
        }
        if (profileInfo.gender != null) {
            text = "null";
            if (!profileInfo.gender.equalsIgnoreCase(text)) {
                // The gender value is what fills both the designation field and UserSession's
                // designation.
                UserSession.setDesignationApi(profileInfo.gender);
                this.activity.designationField.setText(profileInfo.gender);
            }
        }
        if (profileInfo.otherPhoneNumbers != null) {
            if (!profileInfo.otherPhoneNumbers.equalsIgnoreCase("null")) {
                UserSession.setOtherPhoneNumbers(profileInfo.otherPhoneNumbers);
                // The raw tagged string is kept on the activity and then parsed by
                // populateContactFields.
                this.activity.contactInfo = profileInfo.otherPhoneNumbers;
                this.activity.populateContactFields(this.activity.contactInfo);
            }
        }
    }
}
