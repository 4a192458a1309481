/*
 * A product record used both for Gson parsing and for passing in a Parcel. Most fields are
 * strings, and prodescription1 is a list of SectionBean. Its three price fields and three quantity
 * fields have Gson keys that are crossed with their Java names.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DistributionProductBean implements Parcelable{

    public String id;	//	产品ID
    public String proimg;	//	产品图片
    public String proname;	//	产品名称
    public String prodescription;	//	产品描述
    public List<SectionBean> prodescription1;
    public String postage;	//	邮寄费
    /**
     * Gson keys are crossed with the field names: price reads the key jian1 and jian1 reads the
     * key price, and the same holds for price1 with jian5 and price2 with jian10. The trailing
     * comments describe the Java field, not the JSON key.
     */
    public @SerializedName("jian1") String price;	//	一件价格
    public @SerializedName("price") String jian1;	//	一件件数
    public @SerializedName("jian5") String price1;	//	五件价格
    public @SerializedName("price1") String jian5;	//	五件件数
    public @SerializedName("jian10") String price2;	//	十件价格
    public @SerializedName("price2") String jian10;	//	十件件数
    public String stock;	//	库存
    public String useid;	//	拥有者id
    public String create_time;	//	上架时间
    public String xiajia;	//	下架
    public String yongjin;	//	佣金
    public String sellnum;	//	销量
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them; the list sits between
     * prodescription and postage.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.proimg);
        dest.writeString(this.proname);
        dest.writeString(this.prodescription);
        // writeList writes each element with writeValue, so reading it back needs a class loader
        // that can find SectionBean.
        dest.writeList(this.prodescription1);
        dest.writeString(this.postage);
        dest.writeString(this.price);
        dest.writeString(this.jian1);
        dest.writeString(this.price1);
        dest.writeString(this.jian5);
        dest.writeString(this.price2);
        dest.writeString(this.jian10);
        dest.writeString(this.stock);
        dest.writeString(this.useid);
        dest.writeString(this.create_time);
        dest.writeString(this.xiajia);
        dest.writeString(this.yongjin);
        dest.writeString(this.sellnum);
    }

    public DistributionProductBean() {
    }

    protected DistributionProductBean(Parcel in) {
        this.id = in.readString();
        this.proimg = in.readString();
        this.proname = in.readString();
        this.prodescription = in.readString();
        // readList adds items to an existing list, so an empty list is created first. A list that
        // was null when written therefore comes back empty rather than null.
        this.prodescription1 = new ArrayList<SectionBean>();
        // SectionBean's class loader lets readList resolve the element class it finds in the
        // Parcel.
        in.readList(this.prodescription1, SectionBean.class.getClassLoader());
        this.postage = in.readString();
        this.price = in.readString();
        this.jian1 = in.readString();
        this.price1 = in.readString();
        this.jian5 = in.readString();
        this.price2 = in.readString();
        this.jian10 = in.readString();
        this.stock = in.readString();
        this.useid = in.readString();
        this.create_time = in.readString();
        this.xiajia = in.readString();
        this.yongjin = in.readString();
        this.sellnum = in.readString();
    }

    public static final Parcelable.Creator<DistributionProductBean> CREATOR = new Parcelable.Creator<DistributionProductBean>() {
        public DistributionProductBean createFromParcel(Parcel source) {
            return new DistributionProductBean(source);
        }

        public DistributionProductBean[] newArray(int size) {
            return new DistributionProductBean[size];
        }
    };
}
