/*
 * Holds one comment or answer record, with its author details and two lists of SectionBean
 * sections, and lets it travel through a Parcel. writeToParcel writes 25 strings, then content1
 * and content2 as typed lists, then fenpic and fentext. The Parcel constructor reads the same
 * sequence back, and CREATOR exposes that constructor to Android. Each scalar value is a String,
 * so numeric and flag parsing happens in the code that uses them.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ExpertCommentBean implements Parcelable {

	public String id;
	public String jine;
	public String fromuserid;
	public String touserid;
	public String status;
	public String payment;
	public String type;
	public String ordercode;
	public String creat_time;
	public String content;
	public String tid;
	public String view;
	public String ding;
	public String username;
	public String faceimg;
	public String vip;
	public String vipshijian;
	public String ifguan;
	public String ifmaster;
	public String ifzhuan;
	public String ifvip;
	public String ifguakai;
	public String ifhui;
	public String ifzan;
	public String guakainum;

	/**
	 * Holds parcelable SectionBean entries, and SectionBean.CREATOR is used to rebuild them, so
	 * SectionBean must remain Parcelable.
	 */
	public List<SectionBean> content1;

	public List<SectionBean> content2;
	public String fenpic;
	public String fentext;

	public ExpertCommentBean(){}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each field written here is read back by the Parcel constructor, so the two must keep the
	 * same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.jine);
		dest.writeString(this.fromuserid);
		dest.writeString(this.touserid);
		dest.writeString(this.status);
		dest.writeString(this.payment);
		dest.writeString(this.type);
		dest.writeString(this.ordercode);
		dest.writeString(this.creat_time);
		dest.writeString(this.content);
		dest.writeString(this.tid);
		dest.writeString(this.view);
		dest.writeString(this.ding);
		dest.writeString(this.username);
		dest.writeString(this.faceimg);
		dest.writeString(this.vip);
		dest.writeString(this.vipshijian);
		dest.writeString(this.ifguan);
		dest.writeString(this.ifmaster);
		dest.writeString(this.ifzhuan);
		dest.writeString(this.ifvip);
		dest.writeString(this.ifguakai);
		dest.writeString(this.ifhui);
		dest.writeString(this.ifzan);
		dest.writeString(this.guakainum);
		// writeTypedList writes the element count and then each element's own parcel data, with no
		// class name. A null list is written as a null marker, so it comes back as null rather
		// than as an empty list.
		dest.writeTypedList(content1);
		dest.writeTypedList(content2);
		// These two strings come after both lists, so a new list field added above them must be
		// read in the matching position or fenpic and fentext will be misread.
		dest.writeString(this.fenpic);
		dest.writeString(this.fentext);
	}

	/**
	 * Mirrors writeToParcel step for step: strings from id through guakainum, then the two section
	 * lists, then fenpic and fentext.
	 */
	protected ExpertCommentBean(Parcel in) {
		this.id = in.readString();
		this.jine = in.readString();
		this.fromuserid = in.readString();
		this.touserid = in.readString();
		this.status = in.readString();
		this.payment = in.readString();
		this.type = in.readString();
		this.ordercode = in.readString();
		this.creat_time = in.readString();
		this.content = in.readString();
		this.tid = in.readString();
		this.view = in.readString();
		this.ding = in.readString();
		this.username = in.readString();
		this.faceimg = in.readString();
		this.vip = in.readString();
		this.vipshijian = in.readString();
		this.ifguan = in.readString();
		this.ifmaster = in.readString();
		this.ifzhuan = in.readString();
		this.ifvip = in.readString();
		this.ifguakai = in.readString();
		this.ifhui = in.readString();
		this.ifzan = in.readString();
		this.guakainum = in.readString();
		// createTypedArrayList builds a new ArrayList from the count that writeTypedList stored,
		// calling SectionBean.CREATOR once for each element.
		this.content1 = in.createTypedArrayList(SectionBean.CREATOR);
		this.content2 = in.createTypedArrayList(SectionBean.CREATOR);
		this.fenpic = in.readString();
		this.fentext = in.readString();
	}

	public static final Creator<ExpertCommentBean> CREATOR = new Creator<ExpertCommentBean>() {
		public ExpertCommentBean createFromParcel(Parcel source) {
			return new ExpertCommentBean(source);
		}

		public ExpertCommentBean[] newArray(int size) {
			return new ExpertCommentBean[size];
		}
	};
}
