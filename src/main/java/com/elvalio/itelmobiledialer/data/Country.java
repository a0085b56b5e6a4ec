package com.elvalio.itelmobiledialer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the country table (name, dialing code as shown, flag drawable), parcelable so it can
 * travel in an intent; CountryCreator rebuilds it.
 */
public class Country implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CountryCreator();

    public String name;
    public String code;
    public int flag;

    public Country(String name, String code, int flag) {
        this.name = name;
        this.code = code;
        this.flag = flag;
    }

    Country(Parcel source) {
        this.name = source.readString();
        this.code = source.readString();
        this.flag = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(flag);
    }
}
