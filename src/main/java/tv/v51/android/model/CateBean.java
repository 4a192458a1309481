/*
 * A category record that can be passed in a Parcel as seven strings.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CateBean implements Parcelable{
    public String id;
    public String cateid;
    public String classifyname;
    public String parentid;
    public String paixu;
    public String pic;
    public String tuijian;

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes the seven fields in a fixed order. The Parcel constructor reads them back in that
     * same order, so adding, removing or reordering a field means changing both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.cateid);
        dest.writeString(this.classifyname);
        dest.writeString(this.parentid);
        dest.writeString(this.paixu);
        dest.writeString(this.pic);
        dest.writeString(this.tuijian);
    }

    /**
     * No-argument constructor for code that fills the public fields directly.
     */
    public CateBean() {
    }

    protected CateBean(Parcel in) {
        this.id = in.readString();
        this.cateid = in.readString();
        this.classifyname = in.readString();
        this.parentid = in.readString();
        this.paixu = in.readString();
        this.pic = in.readString();
        this.tuijian = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild a CateBean from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<CateBean> CREATOR = new Parcelable.Creator<CateBean>() {
        public CateBean createFromParcel(Parcel source) {
            return new CateBean(source);
        }

        public CateBean[] newArray(int size) {
            return new CateBean[size];
        }
    };
}
