/*
 * A shop record with ten string fields and a product list. Only the ten strings pass through the
 * Parcel, written and read in the same order.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DistributionShopBean implements Parcelable{

    public String id;//	主键ID
    public String shop_img;//	店铺头像
    public String shop_name;//	店铺名称
    public String shop_banner;//	店铺banner
    public String shop_notice;//	店铺公告
    public String weixinhao;//	微信号
    public String tel;//	手机号
    public String update_time;//	更新时间
    public String userid;//	所属用户
    public String classifyid;//	所属类目
    /**
     * childList is never written to the Parcel, so it is null in any copy rebuilt by CREATOR.
     */
    public List<DistributionProductBean> childList;

    public DistributionShopBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten string fields in the order the Parcel constructor reads them back; childList
     * is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.shop_img);
        dest.writeString(this.shop_name);
        dest.writeString(this.shop_banner);
        dest.writeString(this.shop_notice);
        dest.writeString(this.weixinhao);
        dest.writeString(this.tel);
        dest.writeString(this.update_time);
        dest.writeString(this.userid);
        dest.writeString(this.classifyid);
    }

    /**
     * Reads the ten strings in write order, which leaves childList at its default of null.
     */
    protected DistributionShopBean(Parcel in) {
        this.id = in.readString();
        this.shop_img = in.readString();
        this.shop_name = in.readString();
        this.shop_banner = in.readString();
        this.shop_notice = in.readString();
        this.weixinhao = in.readString();
        this.tel = in.readString();
        this.update_time = in.readString();
        this.userid = in.readString();
        this.classifyid = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild a shop, and newArray to size arrays of them.
     */
    public static final Parcelable.Creator<DistributionShopBean> CREATOR = new Parcelable.Creator<DistributionShopBean>() {
        public DistributionShopBean createFromParcel(Parcel source) {
            return new DistributionShopBean(source);
        }

        public DistributionShopBean[] newArray(int size) {
            return new DistributionShopBean[size];
        }
    };
}
