/*
 * Holds a list of money records for list screens, through ListProvider, and lets the records be
 * passed between Android components as Parcelables. MoneyDetailBean parcels only its list of
 * DetailBean. Each DetailBean parcels its strings plus a list of TransactionBean, and each
 * TransactionBean parcels three strings. The three levels nest: a write at one level calls
 * writeToParcel on the level below it, and each Parcel constructor rebuilds its own level through
 * the next level's CREATOR.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.presenter.ListProvider;

public class MoneyDetailBean implements ListProvider<MoneyDetailBean.DetailBean>, Parcelable {

    /**
     * The only state that MoneyDetailBean parcels. getList returns this same reference, so changes
     * made through either one are visible through the other.
     */
    public List<DetailBean> list;

    @Override
    public List<DetailBean> getList() {
        return list;
    }

    /**
     * One money record. Its string fields are written in their own fixed order, which differs from
     * the order in which they are declared.
     */
    public static class DetailBean implements Parcelable {
        public String type;
        public String creat_time;
        public String balance;
        public String ordercode;
        public String creattime;
        public String monery;
        public String userid;
        public String status;
        public String id;
        public String alltype;
        public String alltypename;
        public String typename;
        /**
         * Parceled with writeList and readList. Each element is written along with its class name,
         * so TransactionBean must stay Parcelable and its class must be loadable when the data is
         * read.
         */
        public List<TransactionBean> transaction;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.monery);
            dest.writeString(this.userid);
            dest.writeString(this.creat_time);
            dest.writeString(this.status);
            dest.writeString(this.type);
            dest.writeString(this.alltype);
            dest.writeString(this.ordercode);
            dest.writeString(this.typename);
            dest.writeString(this.alltypename);
            dest.writeString(this.balance);
            // writeList writes each element through the generic writeValue path, so the reader
            // needs TransactionBean's class loader rather than a CREATOR.
            dest.writeList(this.transaction);
            // creattime is written after the list, so it is read only after the whole transaction
            // list has been consumed.
            dest.writeString(this.creattime);
        }

        public DetailBean() {
        }

        /**
         * Reads the fields in the same order that writeToParcel wrote them.
         */
        protected DetailBean(Parcel in) {
            this.id = in.readString();
            this.monery = in.readString();
            this.userid = in.readString();
            this.creat_time = in.readString();
            this.status = in.readString();
            this.type = in.readString();
            this.alltype = in.readString();
            this.ordercode = in.readString();
            this.typename = in.readString();
            this.alltypename = in.readString();
            this.balance = in.readString();
            // readList fills a list that already exists instead of returning a new one, so the
            // ArrayList has to be created first.
            this.transaction = new ArrayList<TransactionBean>();
            // The class loader lets the Parcel resolve the TransactionBean class name that was
            // stored with each element.
            in.readList(this.transaction, TransactionBean.class.getClassLoader());
            this.creattime = in.readString();
        }

        public static final Creator<DetailBean> CREATOR = new Creator<DetailBean>() {
            public DetailBean createFromParcel(Parcel source) {
                return new DetailBean(source);
            }

            public DetailBean[] newArray(int size) {
                return new DetailBean[size];
            }
        };
    }

    /**
     * One status entry inside a DetailBean, parceled as three strings in the order time, status,
     * ifend.
     */
    public static class TransactionBean implements Parcelable {
        public String time;
        public String status;
        public String ifend;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.time);
            dest.writeString(this.status);
            dest.writeString(this.ifend);
        }

        public TransactionBean() {
        }

        /**
         * Reads time, status and ifend in the same order writeToParcel wrote them.
         */
        protected TransactionBean(Parcel in) {
            this.time = in.readString();
            this.status = in.readString();
            this.ifend = in.readString();
        }

        public static final Creator<TransactionBean> CREATOR = new Creator<TransactionBean>() {
            public TransactionBean createFromParcel(Parcel source) {
                return new TransactionBean(source);
            }

            public TransactionBean[] newArray(int size) {
                return new TransactionBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the list is written. Each DetailBean inside it is written with its class name and then
     * its own writeToParcel output.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.list);
    }

    public MoneyDetailBean() {
    }

    /**
     * Rebuilds the list by handing readList a fresh ArrayList and DetailBean's class loader,
     * mirroring the writeList call above.
     */
    protected MoneyDetailBean(Parcel in) {
        this.list = new ArrayList<DetailBean>();
        in.readList(this.list, DetailBean.class.getClassLoader());
    }

    public static final Creator<MoneyDetailBean> CREATOR = new Creator<MoneyDetailBean>() {
        public MoneyDetailBean createFromParcel(Parcel source) {
            return new MoneyDetailBean(source);
        }

        public MoneyDetailBean[] newArray(int size) {
            return new MoneyDetailBean[size];
        }
    };
}
