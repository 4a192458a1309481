/*
 * Holds one receiving address as five strings and moves it through a Parcel. writeToParcel and the
 * Parcel constructor must keep the same order, and that order follows the field list, not the JSON
 * keys.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable receiving address. SerializedName maps the name, phone and isDefault fields to the keys
 * receiver, tel and m.
 */
public class ReceiveAddressBean implements Parcelable {

    public String id;
    /**
     * The key is fixed by the annotation, so the Java field can be renamed without changing what
     * is read; id and address have no annotation and use their field names as keys.
     */
    @SerializedName("receiver")
    public String name;
    @SerializedName("tel")
    public String phone;
    public String address;
    /**
     * Stored as the raw string under key m; nothing in this class turns it into a boolean.
     */
    @SerializedName("m")
    public String isDefault;

    public ReceiveAddressBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeString(this.isDefault);
    }

    protected ReceiveAddressBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.isDefault = in.readString();
    }

    public static final Parcelable.Creator<ReceiveAddressBean> CREATOR = new Parcelable.Creator<ReceiveAddressBean>() {
        @Override
        public ReceiveAddressBean createFromParcel(Parcel source) {
            return new ReceiveAddressBean(source);
        }

        @Override
        public ReceiveAddressBean[] newArray(int size) {
            return new ReceiveAddressBean[size];
        }
    };
}
