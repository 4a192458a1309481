/*
 * Gives one shared access point for reading and writing Course rows through greenDAO, using the
 * CourseDao taken from the session that DatabaseManager holds. DatabaseManager.init must run
 * before getInstance, since the constructor fetches that session at once.
 */
package tv.v51.android.db;

import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class CourseHelper {
	/**
	 * Static, so every caller shares whichever DAO the latest refreshCourseDao call stored.
	 */
	private static CourseDao courseDao;
	private static CourseHelper instance = null;

	public static CourseHelper getInstance(){
		if(instance == null){
			synchronized (CourseHelper.class) {
				if(instance == null){
					instance = new CourseHelper();
				}
			}
		}
		return instance;
	}
	   
	private CourseHelper()
	{
		refreshCourseDao();
	}
	
    /**
	 * 通过课程Id查询课程。
	 * 
	 * @param CourseId 课程Id
	 * @return 课程
	 */
	public Course findCourseByName(String CourseId) {
		QueryBuilder<Course> qb = courseDao.queryBuilder();
		Property property = CourseDao.Properties.courseId;
		// unique() returns null when no row has this course id and throws when several rows share
		// it.
		Course course = qb.where(property.eq(CourseId)).orderAsc(CourseDao.Properties.findOrder).build().unique();

		return course;
	}
	
	/**
	 * 查找所有课程
	 * @return 课程集合
	 */
	public List<Course> getAllCourses(){
		QueryBuilder<Course> qb = courseDao.queryBuilder();
		List<Course> mCourseList = qb.orderAsc(CourseDao.Properties.listOrder).build().list();
		return mCourseList;
	}
	
    /**
     * 保存课程
     * @param course 课程
     */
    public void saveCourse(Course course) {
    	courseDao.save(course);   	
    }
    
    /** 
	 * 删除课程
	 * @param id
	 */
	public void deleteCourse(Long id) {
		courseDao.deleteByKey(id);
	}
	
	/**
	 * 刷新courseDao
	 */
	public void refreshCourseDao(){
		 // getDaoSession returns null until DatabaseManager.init has run, and the next call then
		 // throws NullPointerException.
		 DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
		 courseDao = daoSession.getCourseDao();
	}
}
