/*
 * A chapter detail record, passed in a Parcel as six strings with a typed list of SectionBean
 * between them.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChapterDetailBean implements Parcelable{
    public String id;
    public String title;
    public String content;
    /**
     * This list is parcelled with writeTypedList and rebuilt with SectionBean.CREATOR, so
     * SectionBean has to stay Parcelable.
     */
    public List<SectionBean> geci;
    public String mp4;
    public String shichang;
    public String cate2pic;
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here, with geci between content and mp4, must match the read order in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeTypedList(this.geci);
        dest.writeString(this.mp4);
        dest.writeString(this.shichang);
        dest.writeString(this.cate2pic);
    }

    public ChapterDetailBean() {
    }

    protected ChapterDetailBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        // writeTypedList marks a null list, and createTypedArrayList then returns null, so a null
        // geci stays null after the round trip.
        this.geci = in.createTypedArrayList(SectionBean.CREATOR);
        this.mp4 = in.readString();
        this.shichang = in.readString();
        this.cate2pic = in.readString();
    }

    public static final Parcelable.Creator<ChapterDetailBean> CREATOR = new Parcelable.Creator<ChapterDetailBean>() {
        public ChapterDetailBean createFromParcel(Parcel source) {
            return new ChapterDetailBean(source);
        }

        public ChapterDetailBean[] newArray(int size) {
            return new ChapterDetailBean[size];
        }
    };
}
