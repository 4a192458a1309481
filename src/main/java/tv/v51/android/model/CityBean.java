/*
 * Wraps a list of CityDetailBean entries so the whole list can pass through a Parcel. The nested
 * class parcels each entry as four strings, and the outer class delegates to it for every element.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CityBean implements Parcelable{
    public List<CityDetailBean> list;
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList writes the element count and then calls each CityDetailBean's writeToParcel
     * in list order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
    }

    public CityBean() {
    }

    protected CityBean(Parcel in) {
        // Reads the list back with the nested class's CREATOR, not the outer CityBean.CREATOR,
        // because the elements are CityDetailBean.
        this.list = in.createTypedArrayList(CityBean.CityDetailBean.CREATOR);
    }

    public static final Parcelable.Creator<CityBean> CREATOR = new Parcelable.Creator<CityBean>() {
        public CityBean createFromParcel(Parcel source) {
            return new CityBean(source);
        }

        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };

    /**
     * A static nested class, so it needs no outer instance and can declare its own static CREATOR.
     */
    public static class CityDetailBean implements Parcelable{
        public String id;
        public String name;
        public String type;
        public String pid;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The four strings are written in the same order the Parcel constructor below reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.type);
            dest.writeString(this.pid);
        }

        public CityDetailBean() {
        }

        protected CityDetailBean(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.type = in.readString();
            this.pid = in.readString();
        }

        /**
         * This CREATOR is the one the outer class passes to createTypedArrayList.
         */
        public static final Parcelable.Creator<CityBean.CityDetailBean> CREATOR = new Parcelable.Creator<CityBean.CityDetailBean>() {
            public CityBean.CityDetailBean createFromParcel(Parcel source) {
                return new CityBean.CityDetailBean(source);
            }

            public CityBean.CityDetailBean[] newArray(int size) {
                return new CityBean.CityDetailBean[size];
            }
        };
    }
}
