/*
 * Carries three strings and copies them through a Parcel: writeToParcel writes wen, kan and money,
 * and the protected constructor that CREATOR calls reads them back in that same order.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QaMoneyBean implements Parcelable {

    public String wen;
    public String kan;
    public String money;

    public QaMoneyBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null values are allowed; readString returns them as null, so the copy matches field for
        // field.
        dest.writeString(this.wen);
        dest.writeString(this.kan);
        dest.writeString(this.money);
    }

    protected QaMoneyBean(Parcel in) {
        this.wen = in.readString();
        this.kan = in.readString();
        this.money = in.readString();
    }

    public static final Parcelable.Creator<QaMoneyBean> CREATOR = new Parcelable.Creator<QaMoneyBean>() {
        @Override
        public QaMoneyBean createFromParcel(Parcel source) {
            return new QaMoneyBean(source);
        }

        @Override
        public QaMoneyBean[] newArray(int size) {
            return new QaMoneyBean[size];
        }
    };
}
