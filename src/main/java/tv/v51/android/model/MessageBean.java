/*
 * Plain data holder for one message record, including a list of its top comments. It has no
 * parsing or serialization logic, and every scalar field is a String.
 */
package tv.v51.android.model;

import java.util.List;

public class MessageBean {

	public String id;
	public String cid;
	public String ordercode;
	public String cimg;
	public String ctype;
	public String type;
	public String typename;
	public String ctitle;
	public String status;
	public String fromuserid;
	public String touserid;
	public String creat_time;
	public String username;
	public String faceimg;
	public String ifguan;
	public String ifmaster;
	public String ifvip;
	public String ifzhuan;
	public String tousername;
	public String message;
	public String count;
	public String commentcount;
	public String success;

	/**
	 * The elements are of the inner class below, not of any other class named CommentBean.
	 */
	public List<CommentBean> commenttop;

	public String messags;

	/**
	 * CommentBean is a non-static inner class, so under Java rules code outside MessageBean can
	 * only create one through an existing MessageBean instance.
	 */
	public class CommentBean{
		public String uid;
		public String ifmaster;
		public String ifguan;
		public String ifvip;
		public String ifzhuan;
		public String  head_pic;
		public String  nickname;
		public String  create_time;
	}


}
