/*
 * Maps Course objects to rows of the COURSE table through greenDAO's AbstractDao. Each Properties
 * entry's index is the column's place in the CREATE statement, its cursor column at offset plus
 * index, and its bind position plus one. The two bindValues methods, both readEntity methods,
 * createCourseTable and Properties must therefore list the eleven columns in the same order. The
 * key is the Long id stored in _id: an entity without one is inserted with a NULL _id, and the row
 * id SQLite assigns is then written back into the entity.
 */
package tv.v51.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "COURSE".
*/
public class CourseDao extends AbstractDao<Course, Long> {

    /**
     * This is the table name that the CREATE and DROP statements below quote.
     */
    public static final String TABLENAME = "COURSE";

    /**
     * Properties of entity Course.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Index 0 is the primary key, which bindValues writes at position 1 and readKey reads at
         * offset plus 0.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property tutorialId = new Property(1, String.class, "tutorialId", false, "TUTORIAL_ID");
        /**
         * The course title: CourseHelper lists courses in this order, so lessons of one course
         * come one after another.
         */
        public final static Property listOrder = new Property(2, String.class, "courseTitle", false, "COURSE_TITLE");
        /** The chapter id a downloaded course is looked up by. */
        public final static Property courseId = new Property(3, String.class, "chapterId", false, "CHAPTER_ID");
        /**
         * Index 4 is bound at position 5 and read at offset plus 4; each later entry follows the
         * same rule.
         */
        public final static Property chapterTitle = new Property(4, String.class, "chapterTitle", false, "CHAPTER_TITLE");
        public final static Property localPath = new Property(5, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property contentUrl = new Property(6, String.class, "contentUrl", false, "CONTENT_URL");
        public final static Property mp4 = new Property(7, String.class, "mp4", false, "MP4");
        public final static Property duration = new Property(8, String.class, "duration", false, "DURATION");
        /** The download time, the order CourseHelper looks a chapter up in. */
        public final static Property findOrder = new Property(9, long.class, "downloadTime", false, "DOWNLOAD_TIME");
        /**
         * Index 10 is the last column, so statements bind up to position 11.
         */
        public final static Property fileSize = new Property(10, String.class, "fileSize", false, "FILE_SIZE");
    }


    /**
     * A DAO built from a config alone has no session.
     */
    public CourseDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session form is the one a DaoSession builds for each table.
     */
    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createCourseTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement leaves an existing table alone instead of failing, so it
        // can run at every start.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY and so stands for the row id, which lets a NULL id be filled
        // in by SQLite. DOWNLOAD_TIME is NOT NULL because it holds the primitive long, while every
        // other column may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TUTORIAL_ID\" TEXT," + // 1: tutorialId
                "\"COURSE_TITLE\" TEXT," + // 2: courseTitle
                "\"CHAPTER_ID\" TEXT," + // 3: chapterId
                "\"CHAPTER_TITLE\" TEXT," + // 4: chapterTitle
                "\"LOCAL_PATH\" TEXT," + // 5: localPath
                "\"CONTENT_URL\" TEXT," + // 6: contentUrl
                "\"MP4\" TEXT," + // 7: mp4
                "\"DURATION\" TEXT," + // 8: duration
                "\"DOWNLOAD_TIME\" INTEGER NOT NULL ," + // 9: downloadTime
                "\"FILE_SIZE\" TEXT);"); // 10: fileSize
    }

    /** Drops the underlying database table. */
    public static void dropCourseTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that was never created does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Course entity) {
        // Statements are reused between entities, so old bindings are cleared first. A null field
        // is then left unbound and stored as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.id;
        // An entity that has no id leaves position 1 unbound, so the insert gets a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tutorialId = entity.tutorialId;
        if (tutorialId != null) {
            stmt.bindString(2, tutorialId);
        }
 
        String courseTitle = entity.courseTitle;
        if (courseTitle != null) {
            stmt.bindString(3, courseTitle);
        }
 
        String chapterId = entity.chapterId;
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }
 
        String chapterTitle = entity.chapterTitle;
        if (chapterTitle != null) {
            stmt.bindString(5, chapterTitle);
        }
 
        String localPath = entity.localPath;
        if (localPath != null) {
            stmt.bindString(6, localPath);
        }
 
        String contentUrl = entity.contentUrl;
        if (contentUrl != null) {
            stmt.bindString(7, contentUrl);
        }
 
        String mp4 = entity.mp4;
        if (mp4 != null) {
            stmt.bindString(8, mp4);
        }
 
        String duration = entity.duration;
        if (duration != null) {
            stmt.bindString(9, duration);
        }
        // downloadTime is bound every time, as a long cannot be null, which matches the NOT NULL
        // column.
        stmt.bindLong(10, entity.downloadTime);
 
        String fileSize = entity.fileSize;
        if (fileSize != null) {
            stmt.bindString(11, fileSize);
        }
    }

    /**
     * This is the plain SQLiteStatement form of the method above. It must bind the same positions,
     * or rows written by the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Course entity) {
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tutorialId = entity.tutorialId;
        if (tutorialId != null) {
            stmt.bindString(2, tutorialId);
        }
 
        String courseTitle = entity.courseTitle;
        if (courseTitle != null) {
            stmt.bindString(3, courseTitle);
        }
 
        String chapterId = entity.chapterId;
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }
 
        String chapterTitle = entity.chapterTitle;
        if (chapterTitle != null) {
            stmt.bindString(5, chapterTitle);
        }
 
        String localPath = entity.localPath;
        if (localPath != null) {
            stmt.bindString(6, localPath);
        }
 
        String contentUrl = entity.contentUrl;
        if (contentUrl != null) {
            stmt.bindString(7, contentUrl);
        }
 
        String mp4 = entity.mp4;
        if (mp4 != null) {
            stmt.bindString(8, mp4);
        }
 
        String duration = entity.duration;
        if (duration != null) {
            stmt.bindString(9, duration);
        }
        stmt.bindLong(10, entity.downloadTime);
 
        String fileSize = entity.fileSize;
        if (fileSize != null) {
            stmt.bindString(11, fileSize);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, 0 for a plain query on
        // COURSE.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Course readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its index. With offset 0, column 9 yields
        // downloadTime and column 10 yields fileSize.
        Course entity = new Course( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tutorialId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // courseTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapterId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chapterTitle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // contentUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mp4
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // duration
            cursor.getLong(offset + 9), // downloadTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // fileSize
        );
        // The result is a new object, unlike the overload below, which fills in an existing one.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Course entity, int offset) {
        // Every field is overwritten from the row, so a refreshed entity keeps none of its earlier
        // values.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.tutorialId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.courseTitle = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.chapterId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.chapterTitle = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.localPath = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.contentUrl = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.mp4 = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.duration = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        // There is no null check here, because DOWNLOAD_TIME is NOT NULL.
        entity.downloadTime = cursor.getLong(offset + 9);
        entity.fileSize = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Course entity, long rowId) {
        // The new row id is written back into the entity, so later updates and deletes of it find
        // the row.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public Long getKey(Course entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Course entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.id != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing rows of this table.
        return true;
    }
    
}
