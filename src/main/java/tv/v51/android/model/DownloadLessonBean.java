/*
 * Groups one title with the list of course download entries that belong to it.
 */
package tv.v51.android.model;

import java.util.List;

/**  
	下载课程 多个课程组成
 */

public class DownloadLessonBean {
	public String title;
	public List<CourseDownloadBean> courseDownloadBeanList;
	

	public DownloadLessonBean() {
		super();
	}

	/**
	 * One course download entry. id is a boxed Long, so it can be null, while createTime is a
	 * primitive long that defaults to 0 and isCheck defaults to false.
	 */
	public static class CourseDownloadBean {
		public Long id;
		public String url;
		public String cId;
		public String path;
		public String mp4;
		public String lyrics;
		public String courseTitle;
		public String title;
		public long createTime;
		public String duration;
		public String fileSize;
		public boolean isCheck;
		public CourseDownloadBean() {
			super();
		}
	}
}
