/*
 * Holds one profile's contact details, designation, department, section, code, settings record and
 * labels callback, plus an updated flag. The fields are package-private and assigned by the
 * constructor, which ProfileInfoBuilder.build calls with the values it has collected.
 */
package com.elvalio.itelmobiledialer.profile;

import com.elvalio.itelmobiledialer.ims.message.MessageRecord;

public final class ProfileInfo
    {
        String profileId;
        String firstName;
        String lastName;
        String mobile;
        String phone;
        String email;
        MessageRecord settings;
        String designation;
        String department;
        String section;
        String code;
        ProfileManager.UploadCallback labels;
        /**
         * ProfileInfoBuilder passes true here only after markUpdated has been called.
         */
        boolean updated;

        public ProfileInfo(String profileId, String firstName, String lastName, String mobile, String phone, String email, MessageRecord settings, String designation, String department, String section, String code, ProfileManager.UploadCallback labels, boolean updated)
        {
            this.profileId = profileId;
            this.firstName = firstName;
            this.lastName = lastName;
            this.mobile = mobile;
            this.phone = phone;
            this.email = email;
            this.settings = settings;
            this.designation = designation;
            this.department = department;
            this.section = section;
            this.code = code;
            this.labels = labels;
            this.updated = updated;
        }
    }
