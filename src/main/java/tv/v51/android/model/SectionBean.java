/*
 * Represents one section of rich content, where type decides which of the many optional fields
 * carry data, and copies it through a Parcel. Sections nest: content2 holds child sections,
 * parceled recursively through the same CREATOR, so a tree of any depth travels as one object.
 * writeToParcel and the Parcel constructor share one field order that differs from the declaration
 * order, so any edit must follow the write sequence. The TYPE_ constants give the type strings as
 * named values.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SectionBean implements Parcelable {

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";
    /**
     * Separate from TYPE_IMAGE; the two strings differ, so a comparison against one does not match
     * sections tagged with the other.
     */
    public static final String TYPE_IMG = "img";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_HREF = "href";
    public static final String TYPE_URL = "url";
    public static final String TYPE_LINK = "chain";
    public static final String TYPE_AT = "at";
    public static final String TYPE_CIRCLE = "quanzi";
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_MEDIA = "zimeiti";
    /**
     * Meant to be compared against the TYPE_ constants; nothing here checks it, so any other value
     * is kept as it is.
     */
    public String type;
    public String text; // text
    public String thumb; // image, video, audio, img,loadPic
    public String url; // video, audio,loadUrl
    public String id; // chain, product, at
    public String yinid; // audio
    public String yinname; // audio
    public String username; // at
    public String title; // chain
    public String tag; // chain
    public String ifshang; // product
    public String ziid; // media
    /**
     * The only int field: it is written with writeInt and is 0 when never set, while the string
     * fields default to null.
     */
    public int duration;
    public String width; // loadPic
    public String height; // loadPic
    /**
     * Child sections; a null list stays null after parceling, because writeTypedList writes a
     * count of -1 that createTypedArrayList turns back into null.
     */
    public List<SectionBean> content2;
    public String content;
    public String attentionStatus;
    public String faceimg;
    public String zid;
    public String quanname;
    public String quannotice;
    public String quanimg;
    public String creatid;
    public String ifguan;
    public String proimg;
    public String proname;
    public String price;
    public String stock;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.text);
        dest.writeString(this.thumb);
        dest.writeString(this.url);
        dest.writeString(this.id);
        // yinname is written before yinid here and read in the same order below; keep the two
        // sequences identical rather than sorting them by declaration.
        dest.writeString(this.yinname);
        dest.writeString(this.username);
        dest.writeString(this.title);
        dest.writeString(this.tag);
        dest.writeString(this.ifshang);
        dest.writeString(this.yinid);
        dest.writeString(this.ziid);
        dest.writeInt(this.duration);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.content);
        dest.writeString(this.attentionStatus);
        dest.writeString(this.faceimg);
        dest.writeString(this.zid);
        dest.writeString(this.quanname);
        dest.writeString(this.quannotice);
        dest.writeString(this.quanimg);
        dest.writeString(this.creatid);
        dest.writeString(this.ifguan);
        dest.writeString(this.proimg);
        dest.writeString(this.proname);
        dest.writeString(this.price);
        dest.writeString(this.stock);
        // Written last, after every single-value field; each child goes through
        // SectionBean.writeToParcel, which recurses into its own content2.
        dest.writeTypedList(this.content2);
    }

    public SectionBean() {
    }

    protected SectionBean(Parcel in) {
        this.type = in.readString();
        this.text = in.readString();
        this.thumb = in.readString();
        this.url = in.readString();
        this.id = in.readString();
        this.yinname = in.readString();
        this.username = in.readString();
        this.title = in.readString();
        this.tag = in.readString();
        this.ifshang = in.readString();
        this.yinid = in.readString();
        this.ziid = in.readString();
        this.duration = in.readInt();
        this.width = in.readString();
        this.height = in.readString();
        this.content = in.readString();
        this.attentionStatus = in.readString();
        this.faceimg = in.readString();
        this.zid = in.readString();
        this.quanname = in.readString();
        this.quannotice = in.readString();
        this.quanimg = in.readString();
        this.creatid = in.readString();
        this.ifguan = in.readString();
        this.proimg = in.readString();
        this.proname = in.readString();
        this.price = in.readString();
        this.stock = in.readString();
        this.content2 = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<SectionBean> CREATOR = new Creator<SectionBean>() {
        @Override
        public SectionBean createFromParcel(Parcel source) {
            return new SectionBean(source);
        }

        @Override
        public SectionBean[] newArray(int size) {
            return new SectionBean[size];
        }
    };
}
