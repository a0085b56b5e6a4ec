/*
 * Handles a click on the profile screen's advance-search control. When the activity is in edit
 * mode and the name field holds text, it first saves the profile. The trimmed name and email, plus
 * the home, work and mobile numbers joined into one tagged string, go to
 * ProfileManager.updateOptionalInfo, and the name and email are also written to the activity's
 * preferences. It then opens AdvanceSearchActivityProfile for a result whether or not a save
 * happened.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.profile.AdvanceSearchActivityProfile;
import com.elvalio.itelmobiledialer.profile.ProfileManager;

final class AdvanceSearchListener implements View.OnClickListener {
    final ProfileActivity activity;

    AdvanceSearchListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(View view) {
        // Saving is skipped outside edit mode or when the name is empty, but the search screen
        // below still opens.
        if (this.activity.editMode && this.activity.nameField.getText() != null && this.activity.nameField.getText().length() > 0) {
            final ProfileManager profileManager = new ProfileManager(this.activity);
            final String fullName = this.activity.nameField.getText().toString().trim();
            final String email = this.activity.emailField.getText().toString().trim();
            String otherNumbers = "";
            // part first holds the home prefix; the variable is later reused for the work number
            // text and then for the mobile prefix.
            String part = "H:";
            // Builds the same "H:...;W:...;M:..." string as the save button. For example, work
            // 456 and mobile 789 give "W:456;M:789".
            String numbers = this.activity.homeNumberField.getText().toString().trim();
            if (numbers.length() > 0) {
                StringBuilder stringBuilder = new StringBuilder(part);
                stringBuilder.append(numbers);
                numbers = stringBuilder.toString();
            } else {
                // With no home number the string starts empty, so the work or mobile part that
                // follows gets no leading separator.
                numbers = otherNumbers;
            }
            String workPrefix = "W:";
            part = this.activity.workNumberField.getText().toString().trim();
            StringBuilder stringBuilder2;
            if (part.length() > 0) {
                if (numbers.length() > 0) {
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(numbers);
                    stringBuilder2.append(";");
                    numbers = stringBuilder2.toString();
                }
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append(numbers);
                stringBuilder2.append(workPrefix);
                stringBuilder2.append(part);
                numbers = stringBuilder2.toString();
            }
            part = "M:";
            String mobileNumber = this.activity.mobileNumberField.getText().toString().trim();
            if (mobileNumber.length() > 0) {
                if (numbers.length() > 0) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append(numbers);
                    stringBuilder3.append(";");
                    numbers = stringBuilder3.toString();
                }
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append(numbers);
                stringBuilder2.append(part);
                stringBuilder2.append(mobileNumber);
                numbers = stringBuilder2.toString();
            }
            // An all-empty result becomes null rather than an empty string, so updateOptionalInfo
            // receives null when all three number fields are blank.
            if (numbers.length() != 0) {
                otherNumbers = numbers;
            } else {
                otherNumbers = null;
            }
            numbers = this.activity.designationField.getText().toString().trim();
            profileManager.updateOptionalInfo(ProfileManager.profilePictureUrl, this.activity.username, this.activity.password, fullName, email, otherNumbers);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background; each call uses its own editor.
            this.activity.prefs.edit().putString("FULL_NAME", fullName).apply();
            this.activity.prefs.edit().putString("emailaddress", email).apply();
        }
        Intent intent = new Intent(this.activity, AdvanceSearchActivityProfile.class);
        intent.putExtra("FromActivity", "MyProfileActivity");
        // Request code 32 identifies this launch when its result comes back to the profile
        // activity.
        this.activity.startActivityForResult(intent, 32);
    }
}
