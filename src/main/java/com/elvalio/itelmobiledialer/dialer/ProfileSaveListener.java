/*
 * Handles the profile screen's save button. In edit mode with a non-empty name, it sends the
 * trimmed name, email and tagged contact numbers through ProfileManager.updateOptionalInfo and
 * stores the name and email in the activity's preferences. It then moves to TimeWasteActivity,
 * clearing the task, when the name is non-empty and the KEY_UPDATE_PROFILE_ACTION preference is
 * true, or whenever the brand is POLICE. Otherwise the user stays on the screen and sees a
 * please-enter-info message.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.dialer.starter.TimeWasteActivity;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.pbxdialer.R;

final class ProfileSaveListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileSaveListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(View view) {
        StringBuilder sb;
        StringBuilder sb2;
        String numbers;
        String workNumber;
        String mobileNumber;
        // Stays null when all three number fields are blank, so updateOptionalInfo then receives
        // null instead of an empty string.
        String otherNumbers = null;
        // Outside edit mode nothing is saved, but the navigation check below still runs.
        if (this.activity.editMode && this.activity.nameField.getText() != null && this.activity.nameField.getText().length() > 0) {
            final ProfileManager profileManager = new ProfileManager(this.activity);
            final String fullName = this.activity.nameField.getText().toString().trim();
            String email = this.activity.emailField.getText().toString().trim();
            // Numbers are joined as tagged parts separated by ";", in home, work, mobile order.
            // For example, home 123 and mobile 789 give "H:123;M:789", the form
            // ProfileActivity.populateContactFields reads.
            numbers = this.activity.homeNumberField.getText().toString().trim();
            if (numbers.length() > 0) {
                sb = new StringBuilder("H:");
                sb.append(numbers);
                numbers = sb.toString();
            } else {
                // With no home number the string starts empty, so the next part gets no leading
                // ";".
                numbers = "";
            }
            workNumber = this.activity.workNumberField.getText().toString().trim();
            if (workNumber.length() > 0) {
                // A separator is added only when something comes before the work part.
                if (numbers.length() > 0) {
                    sb = new StringBuilder();
                    sb.append(numbers);
                    sb.append(";");
                    numbers = sb.toString();
                }
                sb2 = new StringBuilder();
                sb2.append(numbers);
                sb2.append("W:");
                sb2.append(workNumber);
                numbers = sb2.toString();
            }
            mobileNumber = this.activity.mobileNumberField.getText().toString().trim();
            if (mobileNumber.length() > 0) {
                if (numbers.length() > 0) {
                    sb = new StringBuilder();
                    sb.append(numbers);
                    sb.append(";");
                    numbers = sb.toString();
                }
                sb2 = new StringBuilder();
                sb2.append(numbers);
                sb2.append("M:");
                sb2.append(mobileNumber);
                numbers = sb2.toString();
            }
            if (numbers.length() != 0) {
                otherNumbers = numbers;
            }
            numbers = this.activity.designationField.getText().toString().trim();
            profileManager.updateOptionalInfo(ProfileManager.profilePictureUrl, this.activity.username, this.activity.password, fullName, email, otherNumbers);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background; each call uses a separate editor.
            this.activity.prefs.edit().putString("FULL_NAME", fullName).apply();
            this.activity.prefs.edit().putString("emailaddress", email).apply();
        }
        // The name is read again from the field, so this check also holds when editMode is false.
        // For POLICE the move happens even with an empty name.
        if ((!this.activity.nameField.getText().toString().trim().isEmpty() && DialerPrefs.getBoolean("KEY_UPDATE_PROFILE_ACTION", false)) || ServerConfig.brand == DialerService.DialerBrand.POLICE) {
            // FLAG_ACTIVITY_CLEAR_TASK only has effect together with FLAG_ACTIVITY_NEW_TASK, which
            // is why both flags are added.
            Intent intent = new Intent(this.activity, TimeWasteActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK: the new activity starts in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.activity.startActivity(intent);
            this.activity.finish();
            return;
        }
        this.activity.alertHelper.showMessageDialog(this.activity.getString(R.string.pleaseEnterInfo));
    }
}
