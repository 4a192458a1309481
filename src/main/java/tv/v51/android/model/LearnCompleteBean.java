/*
 * Carries two int values, jifen and num, between Android components as a Parcelable. writeToParcel
 * writes them in that order, and the Parcel constructor, reached through CREATOR, reads them back
 * in the same order.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LearnCompleteBean implements Parcelable {

    /**
     * Both ints default to 0 when the public no-arg constructor is used.
     */
    public int jifen;
    public int num;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.jifen);
        dest.writeInt(this.num);
    }

    public LearnCompleteBean() {
    }

    /**
     * The order of the reads must match writeToParcel: jifen first, then num.
     */
    protected LearnCompleteBean(Parcel in) {
        this.jifen = in.readInt();
        this.num = in.readInt();
    }

    public static final Creator<LearnCompleteBean> CREATOR = new Creator<LearnCompleteBean>() {
        public LearnCompleteBean createFromParcel(Parcel source) {
            return new LearnCompleteBean(source);
        }

        public LearnCompleteBean[] newArray(int size) {
            return new LearnCompleteBean[size];
        }
    };
}
