/*
 * Immutable version record: code is compared with the installed versionCode, name and note fill
 * the update dialog, and URL is what its update button opens.
 */
package com.cyterio.app.reduceweight.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 版本数据
 */
public class Version implements Parcelable {
    public final String name;
    public final String note;
    public final String URL;
    public final int code;

    public Version(String name, String note, String url, int code) {
        this.name = name;
        this.note = note;
        this.URL = url;
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(note);
        dest.writeString(URL);
        dest.writeInt(code);
    }
}
