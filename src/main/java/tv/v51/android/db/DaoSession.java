/*
 * Holds one CourseDao and one PostDao for a single session, each built from its own copy of the
 * master's config so the identity cache picked by type stays private to this session. clear
 * empties both caches.
 */
package tv.v51.android.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig courseConfig;
    private final DaoConfig postConfig;

    private final CourseDao courseDao;
    private final PostDao postDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The master's config map is shared by every session it creates, so cloning keeps each
        // session's identity scope separate.
        courseConfig = daoConfigMap.get(CourseDao.class).clone();
        courseConfig.initIdentityScope(type);

        postConfig = daoConfigMap.get(PostDao.class).clone();
        postConfig.initIdentityScope(type);

        courseDao = new CourseDao(courseConfig, this);
        postDao = new PostDao(postConfig, this);

        // Maps entity classes to DAOs so generic session calls such as insert(entity) reach the
        // right DAO.
        registerDao(Course.class, courseDao);
        registerDao(Post.class, postDao);
    }
    
    public void clear() {
        courseConfig.clearIdentityScope();
        postConfig.clearIdentityScope();
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }

    public PostDao getPostDao() {
        return postDao;
    }

}
