package com.elvalio.itelmobiledialer.phonebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One directory contact as the server's contact list, the searches and the contacts table carry
 * it: pin, number, name, designation, office, picture id and hash, email and sign-up state.
 * Parcelable, so screens can hand it on in intents.
 */
public final class ContactEntry implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ContactEntryCreator();

    public String groupName;
    public String number;
    public String name;
    public String designation;
    public String officeName;
    public String actualPin;
    public String imageId;
    public String imageHash;
    public String email;
    public int signupStatus = 1;
    public String processedNumber;
    /** Further numbers of the contact as "number:label" pairs joined by ";"; null when none are known. */
    public String additionalNumbers;

    public ContactEntry() {
    }

    public ContactEntry(String groupName, String number, String name, String designation, String officeName,
                        String actualPin, String imageId, String imageHash) {
        this.groupName = groupName;
        this.number = number;
        this.name = name;
        this.designation = designation;
        this.officeName = officeName;
        this.actualPin = actualPin;
        this.imageId = imageId;
        this.imageHash = imageHash;
        this.processedNumber = actualPin;
    }

    public ContactEntry(String groupName, String number, String name, String designation, String officeName,
                        String actualPin, String imageId, String imageHash, String email, int signupStatus) {
        this(groupName, number, name, designation, officeName, actualPin, imageId, imageHash);
        this.email = email;
        this.signupStatus = signupStatus;
    }

    ContactEntry(Parcel in) {
        groupName = in.readString();
        number = in.readString();
        name = in.readString();
        designation = in.readString();
        officeName = in.readString();
        actualPin = in.readString();
        imageId = in.readString();
        imageHash = in.readString();
        email = in.readString();
        signupStatus = in.readInt();
        processedNumber = in.readString();
        additionalNumbers = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(groupName);
        out.writeString(number);
        out.writeString(name);
        out.writeString(designation);
        out.writeString(officeName);
        out.writeString(actualPin);
        out.writeString(imageId);
        out.writeString(imageHash);
        out.writeString(email);
        out.writeInt(signupStatus);
        out.writeString(processedNumber);
        out.writeString(additionalNumbers);
    }
}
