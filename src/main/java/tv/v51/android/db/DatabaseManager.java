/*
 * Owns the app's single DaoSession over the "torrorio-db" file and offers post queries scoped to
 * the user that UserSession reports. init must run once with a Context before getDaoSession or any
 * post method, since the session is null until then. Draft and published lists differ only in the
 * STATE value they match and are sorted newest createTime first.
 */
package tv.v51.android.db;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

import unnamed.UserSession;

public class DatabaseManager {
	/**
	 * volatile makes the double-checked creation in getInstance hand other threads a fully built
	 * object.
	 */
	private volatile static DatabaseManager instance;

	public static DatabaseManager getInstance() {
		if (instance == null) {
			synchronized (DatabaseManager.class) {
				if (instance == null) {
					instance = new DatabaseManager();
				}
			}
		}
		return instance;
	}

	private DaoSession daoSession;

	private DatabaseManager() {
	}

	public void init(final Context context) {
		QueryBuilder.LOG_SQL = false;
		Database db = new DaoMaster.DevOpenHelper(context, "torrorio-db")
				.getWritableDb();
		// Replaces any earlier session; CourseHelper keeps its old CourseDao until
		// refreshCourseDao runs.
		daoSession = new DaoMaster(db).newDaoSession();
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	/**
	 * 保存文章到本地资料库
	 * 
	 * @param context
	 * @param post
	 */
	public void savePost(Context context, Post post) {
		// Overwrites any author the caller set with the id UserSession reports for this context.
		post.author = UserSession.getInstance().getUserId(context);
		daoSession.getPostDao().save(post);
	}

	/**
	 * 草稿箱
	 * 
	 * @param context
	 * @return
	 */
	public List<Post> getDraftPosts(final Context context) {
		QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder();
		String userId = UserSession.getInstance().getUserId(context);
		// With no user id, only rows whose USER_ID is NULL match, so posts stored under any user
		// stay hidden.
		if (!TextUtils.isEmpty(userId)) {
			qb.where(qb.and(PostDao.Properties.state.eq(0),
					PostDao.Properties.userId.eq(userId)));
		} else {
			qb.where(qb.and(PostDao.Properties.state.eq(0),
					PostDao.Properties.userId.isNull()));
		}
		List<Post> results = qb.orderDesc(PostDao.Properties.createTime).list();
		return results;
	}

	/**
	 * 已发布
	 * 
	 * @return
	 */
	public List<Post> getPublishedPosts(final Context context) {
		QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder();
		String userId = UserSession.getInstance().getUserId(context);
		if (!TextUtils.isEmpty(userId)) {
			qb.where(qb.and(PostDao.Properties.state.eq(1),
					PostDao.Properties.userId.eq(userId)));
		} else {
			qb.where(qb.and(PostDao.Properties.state.eq(1),
					PostDao.Properties.userId.isNull()));
		}

		List<Post> results = qb.orderDesc(PostDao.Properties.createTime).list();
		return results;
	}

	/**
	 * 删除文章
	 * 
	 * @param post
	 */
	public void deletePost(Post post) {
		daoSession.getPostDao().delete(post);
	}
}
