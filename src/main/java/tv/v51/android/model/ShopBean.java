/*
 * Holds a shop record and copies it through a Parcel, together with one nested ProductBean in
 * child. writeToParcel writes the fields in a fixed order and the Parcel constructor reads them
 * back in that order; child is the sixteenth entry and is written as a tagged Parcelable, not a
 * string. CREATOR connects the two for Android.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店铺bean
 */

public class ShopBean implements Parcelable {

    public String id;          //店铺ID
    public String shop_img;    //店铺头像
    public String ifmaster;    //是否为微店
    public String shop_name;   //店铺名字
    public String shop_banner; //店铺导航
    public String shop_notice; //店铺公告
    public String userid;      //店铺用户
    public String sfstatus;    //提现密码
    public String shitistatus; //是否申请实体店 0 无 1 审核中 2 通过 3 不通过
    public String bondstatus;  //保证金状态 0 无保证金 1 审核中  2 通过
    public String pronum;      //商品数量
    public String weixinhao;   //商家微信号

    public String ifguan;      //是否关注
    public String ifvip;       //是否为vip
    public String vipshijian; // vip时长
    /**
     * A single product, not a list; when it is null, writeParcelable writes a null marker and
     * readParcelable returns null.
     */
    public ProductBean child;  //所上架的商品

    public String weburl;//推广链接
    public String qrcode;//二维码
    public String ifzhuan;//是否转发

    /**
     * Needed besides the Parcel constructor, which would otherwise be the only way to create an
     * instance.
     */
    public ShopBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.shop_img);
        dest.writeString(this.ifmaster);
        dest.writeString(this.shop_name);
        dest.writeString(this.shop_banner);
        dest.writeString(this.shop_notice);
        dest.writeString(this.userid);
        dest.writeString(this.sfstatus);
        dest.writeString(this.shitistatus);
        dest.writeString(this.bondstatus);
        dest.writeString(this.pronum);
        dest.writeString(this.weixinhao);
        dest.writeString(this.ifguan);
        dest.writeString(this.ifvip);
        dest.writeString(this.vipshijian);
        // flags is passed on so the nested ProductBean is written with the same flags; its class
        // name goes first, and readParcelable later uses that name to find the CREATOR.
        dest.writeParcelable(this.child, flags);
        dest.writeString(this.weburl);
        dest.writeString(this.qrcode);
        dest.writeString(this.ifzhuan);
    }

    protected ShopBean(Parcel in) {
        this.id = in.readString();
        this.shop_img = in.readString();
        this.ifmaster = in.readString();
        this.shop_name = in.readString();
        this.shop_banner = in.readString();
        this.shop_notice = in.readString();
        this.userid = in.readString();
        this.sfstatus = in.readString();
        this.shitistatus = in.readString();
        this.bondstatus = in.readString();
        this.pronum = in.readString();
        this.weixinhao = in.readString();
        this.ifguan = in.readString();
        this.ifvip = in.readString();
        this.vipshijian = in.readString();
        // The loader must be able to see ProductBean, or its CREATOR cannot be found and reading
        // fails; passing ProductBean's own loader ensures it can.
        this.child = in.readParcelable(ProductBean.class.getClassLoader());
        this.weburl = in.readString();
        this.qrcode = in.readString();
        this.ifzhuan = in.readString();
    }

    public static final Creator<ShopBean> CREATOR = new Creator<ShopBean>() {
        @Override
        public ShopBean createFromParcel(Parcel source) {
            return new ShopBean(source);
        }

        @Override
        public ShopBean[] newArray(int size) {
            return new ShopBean[size];
        }
    };
}
