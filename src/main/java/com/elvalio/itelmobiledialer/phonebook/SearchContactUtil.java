/*
 * Holds the state of a contact search (a results list, a selection index and flags, and total
 * versus received counts) and can be passed in a Parcel. writeToParcel and the Parcel constructor
 * handle the same five fields in the same order, so they must change together. results is not
 * parcelled, and an instance built from a Parcel has results null.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SearchContactUtil implements Parcelable {

    public final Object lock = new Object();

    public ArrayList<ContactEntry> results;
    public int selectedIndex;
    public boolean[] selection;
    public boolean isLoaded = false;

    public int totalCount = 0;
    public int receivedCount = 0;

    protected SearchContactUtil(Parcel in) {
        selectedIndex = in.readInt();
        selection = in.createBooleanArray();
        // isLoaded travels as one byte, 1 for true and 0 for false.
        isLoaded = in.readByte() != 0;
        totalCount = in.readInt();
        receivedCount = in.readInt();
    }

    public static final Creator<SearchContactUtil> CREATOR = new Creator<SearchContactUtil>() {
        @Override
        public SearchContactUtil createFromParcel(Parcel in) {
            return new SearchContactUtil(in);
        }

        @Override
        public SearchContactUtil[] newArray(int size) {
            return new SearchContactUtil[size];
        }
    };

    public SearchContactUtil() {
        results = new ArrayList<ContactEntry>();
        selectedIndex = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedIndex);
        dest.writeBooleanArray(selection);
        dest.writeByte((byte) (isLoaded ? 1 : 0));
        dest.writeInt(totalCount);
        dest.writeInt(receivedCount);
    }

}
