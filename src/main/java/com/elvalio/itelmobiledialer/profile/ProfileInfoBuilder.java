/*
 * Collects profile fields through chained with methods, each of which assigns one field and
 * returns the same builder, and build turns the current values into a new ProfileInfo. Fields
 * never set stay null and updated stays false. build can be called more than once, and each call
 * produces a separate ProfileInfo from whatever has been set so far.
 */
package com.elvalio.itelmobiledialer.profile;

import com.elvalio.itelmobiledialer.ims.message.MessageRecord;

public final class ProfileInfoBuilder
    {
        private String profileId;
        private String firstName;
        private String lastName;
        private String mobile;
        private String phone;
        private String email;
        private MessageRecord settings;
        private String designation;
        private String department;
        private String section;
        private String code;
        private ProfileManager.UploadCallback labels;
        private boolean updated;

        public ProfileInfoBuilder()
        {
        }

        public final ProfileInfoBuilder withProfileId(String profileId)
        {
            this.profileId = profileId;
            return this;
        }

        public final ProfileInfoBuilder withFirstName(String firstName)
        {
            this.firstName = firstName;
            return this;
        }

        public final ProfileInfoBuilder withLastName(String lastName)
        {
            this.lastName = lastName;
            return this;
        }

        // stored in the phone field; the mobile field has no setter
        public final ProfileInfoBuilder withMobile(String mobile)
        {
            this.phone = mobile;
            return this;
        }

        // stored in the email field
        public final ProfileInfoBuilder withPhone(String phone)
        {
            this.email = phone;
            return this;
        }

        public final ProfileInfoBuilder withSettings(MessageRecord settings)
        {
            this.settings = settings;
            return this;
        }

        public final ProfileInfoBuilder withDesignation(String designation)
        {
            this.designation = designation;
            return this;
        }

        public final ProfileInfoBuilder withDepartment(String department)
        {
            this.department = department;
            return this;
        }

        public final ProfileInfoBuilder withSection(String section)
        {
            this.section = section;
            return this;
        }

        public final ProfileInfoBuilder withCode(String code)
        {
            this.code = code;
            return this;
        }

        public final ProfileInfoBuilder withLabels(ProfileManager.UploadCallback labels)
        {
            this.labels = labels;
            return this;
        }

        /**
         * Nothing on the builder clears the flag, so once set it applies to every later build from
         * this builder.
         */
        public final ProfileInfoBuilder markUpdated()
        {
            updated = true;
            return this;
        }

        /**
         * References are passed as they are, so a settings record or labels callback set once is
         * the same object in every ProfileInfo built from this builder.
         */
        public final ProfileInfo build(){
            return new ProfileInfo(profileId, firstName, lastName, mobile, phone, email, settings, designation, department, section, code, labels, updated);
        }
    }
