/*
 * Holds one post together with its author, media, counters, tag and section lists, and circle
 * details, and lets it travel through a Parcel. writeToParcel writes strings, three typed lists
 * and one int in a fixed order, and the Parcel constructor reached through CREATOR reads that same
 * order back. Only the fields that appear in writeToParcel survive a round trip. ifshouarc, ifzan,
 * mOldPos and content1 are not written, so a rebuilt PostBean has null for the strings and the
 * list and 0 for mOldPos.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PostBean implements Parcelable {

    public String id;
    public String title;
    public String fentext;
    public String fenpic;
    public String ifmaster;
    public String useid;
    public String mp4;
    public String pinglunnum;
    public String view;
    public String cate1;
    public String cate2;
    public String creat_time;
    public String create_time;
    public String username;
    public String faceimg;
    public String tupian1;
    public String tupian3;
    public String contentimg;
    public String ifda;
    public String ifmp34;
    public String commentcount;
    public String commentnum;
    public String tupian;
    public String count;
    public String ifvip;
    public String ifguan;
    public String tupian2;
    public String mp4img;
    public String mp3img;
    public String ding;
    public String paixu;
    public String themid;
    public String ifzhuan;

    /**
     * Written and read with SectionBean.CREATOR, like audio. Only content2 and audio are parceled;
     * content1 is not.
     */
    public List<SectionBean> content2;

    /**
     * Rebuilt through CateBean.CREATOR, so CateBean must stay Parcelable.
     */
    public List<CateBean> tags;

    public List<SectionBean> audio;

    public String quanname;
    public String quannotice;
    public String quanimg;
    public String creatid;
    public String fansnum;
    public String contentnum;
    public String like;
    /**
     * The only int that gets parceled. It is written with writeInt, so a value of 0 round-trips as
     * 0.
     */
    public int isMediaPost;
    public String location;
    public String ifshouarc;
    public String ifzan;

    /**
     * Never written to the Parcel, so this value is reset to 0 in any PostBean rebuilt by the
     * Parcel constructor.
     */
    public int mOldPos;

    /**
     * Never written to the Parcel, so it is null after unparceling even when the original held
     * sections.
     */
    public List<SectionBean> content1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.fentext);
        dest.writeString(this.fenpic);
        dest.writeString(this.ifmaster);
        dest.writeString(this.tupian);
        dest.writeString(this.tupian1);
        dest.writeString(this.tupian2);
        dest.writeString(this.tupian3);
        dest.writeString(this.faceimg);
        dest.writeString(this.contentimg);
        dest.writeString(this.useid);
        dest.writeString(this.username);
        dest.writeString(this.view);
        dest.writeString(this.ding);
        dest.writeString(this.create_time);
        dest.writeString(this.paixu);
        dest.writeString(this.cate1);
        dest.writeString(this.cate2);
        dest.writeString(this.ifda);
        dest.writeString(this.mp4);
        dest.writeString(this.pinglunnum);
        dest.writeString(this.commentcount);
        dest.writeString(this.commentnum);
        dest.writeString(this.ifmp34);
        dest.writeString(this.themid);
        dest.writeString(this.mp3img);
        dest.writeString(this.mp4img);
        dest.writeString(this.count);
        dest.writeString(this.ifvip);
        dest.writeString(this.ifguan);
        // The three lists sit in the middle of the stream, so any string read after them depends
        // on the lists being read back with the same CREATORs and in the same order: content2,
        // tags, audio.
        dest.writeTypedList(content2);
        dest.writeTypedList(tags);
        dest.writeTypedList(audio);
        dest.writeString(this.quanname);
        dest.writeString(this.quannotice);
        dest.writeString(this.quanimg);
        dest.writeString(this.creatid);
        dest.writeString(this.creat_time);
        dest.writeString(this.fansnum);
        dest.writeString(this.contentnum);
        dest.writeString(this.like);
        // An int written between strings. Reading it with readString instead of readInt, or at a
        // different position, would corrupt every field after it.
        dest.writeInt(this.isMediaPost);
        dest.writeString(this.location);
        // ifzhuan is the last value written. A new field should be appended after it, both here
        // and in the constructor.
        dest.writeString(this.ifzhuan);
    }

    public PostBean() {
    }

    /**
     * Mirrors writeToParcel exactly: 31 strings, then the content2, tags and audio lists, then 8
     * strings, the isMediaPost int, and finally location and ifzhuan.
     */
    protected PostBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.fentext = in.readString();
        this.fenpic = in.readString();
        this.ifmaster = in.readString();
        this.tupian = in.readString();
        this.tupian1 = in.readString();
        this.tupian2 = in.readString();
        this.tupian3 = in.readString();
        this.faceimg = in.readString();
        this.contentimg = in.readString();
        this.useid = in.readString();
        this.username = in.readString();
        this.view = in.readString();
        this.ding = in.readString();
        this.create_time = in.readString();
        this.paixu = in.readString();
        this.cate1 = in.readString();
        this.cate2 = in.readString();
        this.ifda = in.readString();
        this.mp4 = in.readString();
        this.pinglunnum = in.readString();
        this.commentcount = in.readString();
        this.commentnum = in.readString();
        this.ifmp34 = in.readString();
        this.themid = in.readString();
        this.mp3img = in.readString();
        this.mp4img = in.readString();
        this.count = in.readString();
        this.ifvip = in.readString();
        this.ifguan = in.readString();
        // createTypedArrayList returns null when writeTypedList recorded a null list, so content2,
        // tags and audio can each be null after unparceling.
        this.content2 = in.createTypedArrayList(SectionBean.CREATOR);
        this.tags = in.createTypedArrayList(CateBean.CREATOR);
        this.audio = in.createTypedArrayList(SectionBean.CREATOR);
        this.quanname = in.readString();
        this.quannotice = in.readString();
        this.quanimg = in.readString();
        this.creatid = in.readString();
        this.creat_time = in.readString();
        this.fansnum = in.readString();
        this.contentnum = in.readString();
        this.like = in.readString();
        this.isMediaPost = in.readInt();
        this.location = in.readString();
        this.ifzhuan = in.readString();
    }

    /**
     * Android finds this field by name to rebuild a PostBean. newArray is used when a whole array
     * of posts is unparceled.
     */
    public static final Creator<PostBean> CREATOR = new Creator<PostBean>() {
        public PostBean createFromParcel(Parcel source) {
            return new PostBean(source);
        }

        public PostBean[] newArray(int size) {
            return new PostBean[size];
        }
    };
}
