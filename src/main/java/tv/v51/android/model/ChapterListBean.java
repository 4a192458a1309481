/*
 * A chapter list entry made of an id, a title and the iflearn string, passed in a Parcel as three
 * strings.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChapterListBean implements Parcelable{
    public String id;
    public String title;
    public String iflearn;
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The three strings are written in the same order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.iflearn);
    }

    /**
     * No-argument constructor for code that fills the public fields directly.
     */
    public ChapterListBean() {
    }

    protected ChapterListBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.iflearn = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild entries, and newArray to size arrays of them.
     */
    public static final Parcelable.Creator<ChapterListBean> CREATOR = new Parcelable.Creator<ChapterListBean>() {
        public ChapterListBean createFromParcel(Parcel source) {
            return new ChapterListBean(source);
        }

        public ChapterListBean[] newArray(int size) {
            return new ChapterListBean[size];
        }
    };
}
