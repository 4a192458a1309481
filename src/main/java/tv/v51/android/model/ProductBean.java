/*
 * Holds one product record as public fields and copies it between Android components through
 * Parcelable. writeToParcel and the protected Parcel constructor walk the same fields in the same
 * order, and CREATOR hands an incoming Parcel to that constructor, so the two sequences must
 * always change together. The product description is a list of SectionBean sections, which parcel
 * themselves inside this object. Gson reads two fields under the keys set by their SerializedName
 * annotations, and every other field under its own name.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProductBean implements Parcelable {

    public String id;//": "申请信息ID  ",
    public String proimg;//": "商品图片",
    public String proname;//": "商品标题",
    /**
     * Parceled with writeList, so each section is written as a tagged value and read back using
     * SectionBean's class loader; a null list is read back as an empty ArrayList, not null.
     */
    public List<SectionBean> prodescription1;//": "商品详情  ",
    public String postage;//": "邮费",
    /**
     * Like waiguan, written with writeStringArray; createStringArray turns a null array back into
     * null and an empty array into an empty one.
     */
    public String[] spec;//": "规格",
    public String price;//": "价格",
    public String stock;//": "库存",
    public String start_time;//": "发币开始时间",
    public String end_time;//": "发币结束时间",
    public String sellnum;//": "销量",
    public String useid;//": "申请商品的人",
    public String create_time;//": "商品创建时间",
    public String fenxiaoid;//": "申请分销信息的ID",
    public String fenxiaoshopid;//": "申请分销信息的店铺",
    public String[] waiguan;//": "库存外观",
    public String cate1;//": "商品分类一",
    public String cate2;//": "商品分类二",
    public String paixu;//": "排序",
    public String hot;//": "是否是热卖商品",
    public String yongjin;//": "佣金",
    public String top;//": "是否置顶",
    /**
     * Carries the SerializedName pointing at "ifzan", while ifzan carries the alias "like". Only like
     * is written to the Parcel.
     */
    @SerializedName("ifzan")
    public String like;//": "点赞状态"
    @SerializedName("like")
    public String ifzan;

    public String Title;
    public String Text;
    public String ImgUrl;

    /**
     * Needed because declaring the Parcel constructor removes the implicit default constructor;
     * every field starts null.
     */
    public ProductBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout: a reordered, added or dropped write shifts every later
        // read in ProductBean(Parcel), so each edit here needs the matching edit there.
        dest.writeString(this.id);
        dest.writeString(this.proimg);
        dest.writeString(this.proname);
        dest.writeList(this.prodescription1);
        dest.writeString(this.postage);
        dest.writeStringArray(this.spec);
        dest.writeString(this.price);
        dest.writeString(this.stock);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        dest.writeString(this.sellnum);
        dest.writeString(this.useid);
        dest.writeString(this.create_time);
        dest.writeString(this.fenxiaoid);
        dest.writeString(this.fenxiaoshopid);
        dest.writeStringArray(this.waiguan);
        dest.writeString(this.cate1);
        dest.writeString(this.cate2);
        dest.writeString(this.paixu);
        dest.writeString(this.hot);
        dest.writeString(this.yongjin);
        dest.writeString(this.top);
        dest.writeString(this.like);
        dest.writeString(this.Title);
        dest.writeString(this.Text);
        dest.writeString(this.ImgUrl);
    }

    protected ProductBean(Parcel in) {
        this.id = in.readString();
        this.proimg = in.readString();
        this.proname = in.readString();
        // The list is created first because readList adds items to a list it is given rather than
        // returning a new one.
        this.prodescription1 = new ArrayList<SectionBean>();
        in.readList(this.prodescription1, SectionBean.class.getClassLoader());
        this.postage = in.readString();
        this.spec = in.createStringArray();
        this.price = in.readString();
        this.stock = in.readString();
        this.start_time = in.readString();
        this.end_time = in.readString();
        this.sellnum = in.readString();
        this.useid = in.readString();
        this.create_time = in.readString();
        this.fenxiaoid = in.readString();
        this.fenxiaoshopid = in.readString();
        this.waiguan = in.createStringArray();
        this.cate1 = in.readString();
        this.cate2 = in.readString();
        this.paixu = in.readString();
        this.hot = in.readString();
        this.yongjin = in.readString();
        this.top = in.readString();
        this.like = in.readString();
        this.Title = in.readString();
        this.Text = in.readString();
        this.ImgUrl = in.readString();
    }

    /**
     * Android looks this up by the exact public static name CREATOR; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<ProductBean> CREATOR = new Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel source) {
            return new ProductBean(source);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };
}
