/*
 * Holds one expert's profile as plain public String fields and lets Android carry it between
 * components as a Parcelable. writeToParcel flattens the fields into a Parcel in a fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order. Every
 * value is a String, so any numeric or flag meaning is left to the code that reads them.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpertBean implements Parcelable {

    public String id;
    public String username;
    public String touxian;
    public String faceimg;
    public String vip;
    public String vipshijian;
    public String ifzhuan;
    public String wenmoney;
    public String damoney;

    public String wenti;
    public String ifvip;
    public String ifguan;
    public String ifmaster;
    public String money;
    public String danjia;
    public String jianjie;
    public String ifguanshop;

    public ExpertBean(){}

    /**
     * Returns 0 because no field holds a file descriptor, so the parcel needs no special
     * marshalling flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All 17 fields are written as strings, and writeString also carries null, so a null field
     * comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.username);
        dest.writeString(this.touxian);
        dest.writeString(this.faceimg);
        dest.writeString(this.vip);
        dest.writeString(this.vipshijian);
        dest.writeString(this.ifzhuan);
        dest.writeString(this.wenmoney);
        dest.writeString(this.damoney);
        // The write order here must stay in step with the reads in the Parcel constructor:
        // inserting a field in only one of the two shifts every later value into the wrong field.
        dest.writeString(this.wenti);
        dest.writeString(this.ifvip);
        dest.writeString(this.ifguan);
        dest.writeString(this.ifmaster);
        dest.writeString(this.money);
        dest.writeString(this.danjia);
        dest.writeString(this.jianjie);
        dest.writeString(this.ifguanshop);
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them, so id comes first and
     * ifguanshop comes last.
     */
    protected ExpertBean(Parcel in) {
        this.id = in.readString();
        this.username = in.readString();
        this.touxian = in.readString();
        this.faceimg = in.readString();
        this.vip = in.readString();
        this.vipshijian = in.readString();
        this.ifzhuan = in.readString();
        this.wenmoney = in.readString();
        this.damoney = in.readString();
        this.wenti = in.readString();
        this.ifvip = in.readString();
        this.ifguan = in.readString();
        this.ifmaster = in.readString();
        this.money = in.readString();
        this.danjia = in.readString();
        this.jianjie = in.readString();
        this.ifguanshop = in.readString();
    }

    /**
     * Android looks up this static field by name when it rebuilds the object from a Parcel, so it
     * must stay public, static and named CREATOR.
     */
    public static final Creator<ExpertBean> CREATOR = new Creator<ExpertBean>() {
        public ExpertBean createFromParcel(Parcel source) {
            return new ExpertBean(source);
        }

        public ExpertBean[] newArray(int size) {
            return new ExpertBean[size];
        }
    };
}
