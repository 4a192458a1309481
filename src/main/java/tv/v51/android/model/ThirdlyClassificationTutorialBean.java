/*
 * Holds one leaf classification entry as seven strings and copies it through a Parcel.
 * writeToParcel writes id, classifyname, pic, zhouqi, nandu, learnnum and gaishu in that order,
 * and the protected constructor reads them back in the same order; CREATOR sends parceled data to
 * that constructor.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdlyClassificationTutorialBean implements Parcelable {

    public String id;
    public String classifyname;
    public String pic;
    public String zhouqi;
    public String nandu;
    public String learnnum;
    public String gaishu;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field may be null; readString returns it as null.
        dest.writeString(this.id);
        dest.writeString(this.classifyname);
        dest.writeString(this.pic);
        dest.writeString(this.zhouqi);
        dest.writeString(this.nandu);
        dest.writeString(this.learnnum);
        dest.writeString(this.gaishu);
    }

    /**
     * Leaves all seven fields null; the Parcel constructor is protected, so other code outside the
     * package must use this one.
     */
    public ThirdlyClassificationTutorialBean() {
    }

    protected ThirdlyClassificationTutorialBean(Parcel in) {
        this.id = in.readString();
        this.classifyname = in.readString();
        this.pic = in.readString();
        this.zhouqi = in.readString();
        this.nandu = in.readString();
        this.learnnum = in.readString();
        this.gaishu = in.readString();
    }

    public static final Parcelable.Creator<ThirdlyClassificationTutorialBean> CREATOR = new Parcelable.Creator<ThirdlyClassificationTutorialBean>() {
        @Override
        public ThirdlyClassificationTutorialBean createFromParcel(Parcel source) {
            return new ThirdlyClassificationTutorialBean(source);
        }

        @Override
        public ThirdlyClassificationTutorialBean[] newArray(int size) {
            return new ThirdlyClassificationTutorialBean[size];
        }
    };
}
