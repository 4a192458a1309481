/*
 * Holds one user record as public string fields and copies it through a Parcel. writeToParcel and
 * the protected Parcel constructor walk the same 42 fields in the same order, from id to ImgUrl,
 * and CREATOR hands an incoming Parcel to that constructor. A copy rebuilt from a Parcel has only
 * those 42 fields filled; the rest stay null.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable {
    /**
     * guanzhu, touserid and uid are declared ahead of id but are not in either Parcel sequence, so
     * they come back null on a parceled copy.
     */
    public String guanzhu;
    public String touserid;
    public String uid;
    public String id;//用户id
    public String topid;//上级ID
    public String vip;//vip登记
    public String ifmaster;//是否为微店
    public String username;//用户昵称
    public String email;//邮箱
    public String mobile;//手机号码
    public String vipshijian;//vip时间
    public String vipdengji;//vip登记
    public String faceimg;//头像
    public String erweima;//二维码
    public String intro;//个人简介
    public String weixinhao;//微信号
    public String openid;//微信openid
    public String headpic;//微信头像
    public String wechaname;//微信昵称
    public String token;//令牌
    public String reg_time;//注册时间
    public String reg_ip;//注册ip
    public String last_login_time;//最后登录时间
    public String last_login_ip;//最后登录ip
    public String update_time;//修改时间
    public String status;//审核状态
    public String ordercode;//订单号
    public String parentid;//上级id
    public String bondstatus;//保证金id
    public String if2;
    public String if32;
    public String ifguan;//是否关注
    public String ifvip;//是否是vip
    public String guanzhunum;//关注数
    public String fensinum;//粉丝数
    public String address;//地址
    public String sex;//男X  女V
    public String iftwoway;//互相关注 1是 0否
    public String shopuserid;//商铺id
    public String fansid;//粉丝id
    public String oldGuanzhu;//关注id

    /**
     * ifguanshop is also absent from both sequences; ifzhuan just below it is the last field
     * written before Title.
     */
    public String ifguanshop;//是不是关注商铺
    public String ifzhuan;//是不是值转发

    public String Title;
    public String Text;
    public String ImgUrl;

    /**
     * Every field starts null; the Parcel constructor is protected, so this is the constructor
     * other code outside the package uses.
     */
    public UserBean() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is what describeContents
        // reports.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeString pairs with the readString at the same position in UserBean(Parcel); a
        // new field needs one write and one read at the same index, for example last in both after
        // ImgUrl.
        dest.writeString(this.id);
        dest.writeString(this.topid);
        dest.writeString(this.vip);
        dest.writeString(this.ifmaster);
        dest.writeString(this.username);
        dest.writeString(this.email);
        dest.writeString(this.mobile);
        dest.writeString(this.vipshijian);
        dest.writeString(this.vipdengji);
        dest.writeString(this.faceimg);
        dest.writeString(this.erweima);
        dest.writeString(this.intro);
        dest.writeString(this.weixinhao);
        dest.writeString(this.openid);
        dest.writeString(this.headpic);
        dest.writeString(this.wechaname);
        // The token is written into the Parcel as plain text along with the other fields.
        dest.writeString(this.token);
        dest.writeString(this.reg_time);
        dest.writeString(this.reg_ip);
        dest.writeString(this.last_login_time);
        dest.writeString(this.last_login_ip);
        dest.writeString(this.update_time);
        dest.writeString(this.status);
        dest.writeString(this.ordercode);
        dest.writeString(this.parentid);
        dest.writeString(this.bondstatus);
        dest.writeString(this.if2);
        dest.writeString(this.if32);
        dest.writeString(this.ifguan);
        dest.writeString(this.ifvip);
        dest.writeString(this.guanzhunum);
        dest.writeString(this.fensinum);
        dest.writeString(this.address);
        dest.writeString(this.sex);
        dest.writeString(this.iftwoway);
        dest.writeString(this.shopuserid);
        dest.writeString(this.fansid);
        dest.writeString(this.oldGuanzhu);
        dest.writeString(this.ifzhuan);
        dest.writeString(this.Title);
        dest.writeString(this.Text);
        dest.writeString(this.ImgUrl);
    }

    protected UserBean(Parcel in) {
        // The reads must match writeToParcel exactly; removing the topid read, for example, would
        // put the written topid value into vip and shift every later field by one.
        this.id = in.readString();
        this.topid = in.readString();
        this.vip = in.readString();
        this.ifmaster = in.readString();
        this.username = in.readString();
        this.email = in.readString();
        this.mobile = in.readString();
        this.vipshijian = in.readString();
        this.vipdengji = in.readString();
        this.faceimg = in.readString();
        this.erweima = in.readString();
        this.intro = in.readString();
        this.weixinhao = in.readString();
        this.openid = in.readString();
        this.headpic = in.readString();
        this.wechaname = in.readString();
        this.token = in.readString();
        this.reg_time = in.readString();
        this.reg_ip = in.readString();
        this.last_login_time = in.readString();
        this.last_login_ip = in.readString();
        this.update_time = in.readString();
        this.status = in.readString();
        this.ordercode = in.readString();
        this.parentid = in.readString();
        this.bondstatus = in.readString();
        this.if2 = in.readString();
        this.if32 = in.readString();
        this.ifguan = in.readString();
        this.ifvip = in.readString();
        this.guanzhunum = in.readString();
        this.fensinum = in.readString();
        this.address = in.readString();
        this.sex = in.readString();
        this.iftwoway = in.readString();
        this.shopuserid = in.readString();
        this.fansid = in.readString();
        this.oldGuanzhu = in.readString();
        this.ifzhuan = in.readString();
        this.Title = in.readString();
        this.Text = in.readString();
        this.ImgUrl = in.readString();
    }

    /**
     * Android finds this by the exact name CREATOR; createFromParcel hands the Parcel to the
     * protected constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
