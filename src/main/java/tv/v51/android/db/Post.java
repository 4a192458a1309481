/*
 * Post record that can travel between components through Android's Parcelable mechanism.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order: postId,
 * title, summary, coverUrl, thumbUrl, link, categories, users, sections, createTime, type, author,
 * content, extra. CREATOR rebuilds instances through that constructor. Adding a field means
 * inserting it at the same position in both methods, and in the all-arguments constructor too.
 */
package tv.v51.android.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tv.v51.android.model.CateBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.UserBean;

public class Post implements Parcelable {
    public static final int STATE_DRAFT = 0;
    public static final int STATE_PUBLISHED = 1;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before the value, so a null postId survives the round trip,
        // which writeLong could not do.
        dest.writeValue(this.postId);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.coverUrl);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.link);
        // Typed lists store each element through its own Parcelable writer. The lists are read
        // back with each bean's CREATOR in this exact order: categories, users, sections.
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.users);
        dest.writeTypedList(this.sections);
        // Primitives are written raw with no tag, so reading them in a different order would
        // silently misread every later field.
        dest.writeLong(this.createTime);
        dest.writeInt(this.type);
        dest.writeString(this.author);
        dest.writeString(this.content);
        dest.writeString(this.extra);
    }

    public String author;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Android uses this static CREATOR to rebuild Posts from a parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            // The array is returned with every slot null, for the framework to fill.
            return new Post[size];
        }
    };

    /**
     * postId is boxed, so it may be null, for example for a Post made with the no-argument
     * constructor.
     */
    public Long postId;
    public String title;
    public String summary;
    public String coverUrl;
    public String thumbUrl;
    public String link;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * createTime and type are primitives, so they default to 0 when not set.
     */
    public long createTime;
    public String extra;
    public ArrayList<SectionBean> sections;
    public ArrayList<UserBean> users;
    public ArrayList<CateBean> categories;

    public ArrayList<SectionBean> getSections() {
        return sections;
    }

    public void setSections(ArrayList<SectionBean> sections) {
        this.sections = sections;
    }

    public ArrayList<UserBean> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<UserBean> users) {
        this.users = users;
    }

    public ArrayList<CateBean> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<CateBean> categories) {
        this.categories = categories;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Every field is left at its default: references null, createTime and type 0.
     */
    public Post() {
    }

    protected Post(Parcel in) {
        // readValue returns an Object, and the cast to Long matches the tagged value written by
        // writeValue.
        this.postId = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.summary = in.readString();
        this.coverUrl = in.readString();
        this.thumbUrl = in.readString();
        this.link = in.readString();
        // createTypedArrayList builds new lists from the parcel, so the restored Post does not
        // share list instances with the sender.
        this.categories = in.createTypedArrayList(CateBean.CREATOR);
        this.users = in.createTypedArrayList(UserBean.CREATOR);
        this.sections = in.createTypedArrayList(SectionBean.CREATOR);
        // createTime is read with readLong and type with readInt, matching the primitive writes;
        // the remaining strings follow in write order.
        this.createTime = in.readLong();
        this.type = in.readInt();
        this.author = in.readString();
        this.content = in.readString();
        this.extra = in.readString();
    }

    /**
     * The parameters follow the parcel field order, and the lists are stored as passed rather than
     * copied.
     */
    public Post(Long postId, String title, String summary, String coverUrl, String thumbUrl, String link, ArrayList<CateBean> categories, ArrayList<UserBean> users, ArrayList<SectionBean> sections, long createTime, int type, String author, String content, String extra) {
        this.postId = postId;
        this.title = title;
        this.summary = summary;
        this.coverUrl = coverUrl;
        this.thumbUrl = thumbUrl;
        this.link = link;
        this.categories = categories;
        this.users = users;
        this.sections = sections;
        this.createTime = createTime;
        this.type = type;
        this.author = author;
        this.content = content;
        this.extra = extra;
    }
}
