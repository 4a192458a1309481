/*
 * Maps Post objects to rows of the POST table and back for greenDAO. Each Properties ordinal is
 * that column's cursor index, and bindValues writes the same order to 1-based statement positions,
 * so column n is read at offset n and bound at parameter n+1. Three list fields are stored as
 * prefixed JSON text through TypedListConverter and decoded on read. The key is the SQLite rowid
 * kept in _id, copied into the entity after insert, and whether it is set makes greenDAO's save
 * pick update or insert.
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
 * DAO for table "POST".
*/
public class PostDao extends AbstractDao<Post, Long> {

    public static final String TABLENAME = "POST";

    /**
     * Properties of entity Post.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor offset used in readEntity and one less than the bind position,
         * so adding a column means changing the CREATE statement, these properties and every bind
         * and read index together.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property sphereId = new Property(2, String.class, "sphereId", false, "SPHERE_ID");
        public final static Property courseId = new Property(3, String.class, "courseId", false, "COURSE_ID");
        public final static Property title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property location = new Property(5, String.class, "location", false, "LOCATION");
        public final static Property labels = new Property(6, String.class, "labels", false, "LABELS");
        public final static Property atUsers = new Property(7, String.class, "atUsers", false, "AT_USERS");
        public final static Property sections = new Property(8, String.class, "sections", false, "SECTIONS");
        /**
         * Primitive types match the NOT NULL columns, so reads use getLong and getInt with no null
         * check.
         */
        public final static Property createTime = new Property(9, long.class, "createTime", false, "CREATE_TIME");
        public final static Property state = new Property(10, int.class, "state", false, "STATE");
        public final static Property userId = new Property(11, String.class, "userId", false, "USER_ID");
        public final static Property arcType = new Property(12, String.class, "arcType", false, "ARC_TYPE");
        public final static Property ifhuo = new Property(13, String.class, "ifhuo", false, "IFHUO");
    }

     /**
      * Each list column has its own converter, but a converter picks its text prefix from the
      * list's first element, not from which instance is used.
      */
     private final TypedListConverter cateConverter = new TypedListConverter();
     private final TypedListConverter userConverter = new TypedListConverter();
     private final TypedListConverter sectionConverter = new TypedListConverter();


    public PostDao(DaoConfig config) {
        super(config);
    }
    
    public PostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createPostTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left untouched instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"POST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PID\" TEXT," + // 1: pid
                "\"SPHERE_ID\" TEXT," + // 2: sphereId
                "\"COURSE_ID\" TEXT," + // 3: courseId
                "\"TITLE\" TEXT," + // 4: title
                "\"LOCATION\" TEXT," + // 5: location
                "\"LABELS\" TEXT," + // 6: labels
                "\"AT_USERS\" TEXT," + // 7: atUsers
                "\"SECTIONS\" TEXT," + // 8: sections
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 9: createTime
                "\"STATE\" INTEGER NOT NULL ," + // 10: state
                "\"USER_ID\" TEXT," + // 11: userId
                "\"ARC_TYPE\" TEXT," + // 12: arcType
                "\"IFHUO\" TEXT);"); // 13: ifhuo
    }

    /** Drops the underlying database table. */
    public static void dropPostTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Post entity) {
        // Statements are reused across rows, so clearing first makes every skipped null field bind
        // as SQL NULL rather than a value left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getPostId();
        if (id != null) {
            // When the id is null, position 1 stays NULL and SQLite assigns the rowid, which
            // updateKeyAfterInsert then stores on the entity.
            stmt.bindLong(1, id);
        }
 
        // getTitle feeds parameter 2, the PID column; readEntity(Cursor, Post, int) reads offset+1
        // back into setTitle, and each later field pairs the same way in both directions.
        String pid = entity.getTitle();
        if (pid != null) {
            stmt.bindString(2, pid);
        }
 
        String sphereId = entity.getSummary();
        if (sphereId != null) {
            stmt.bindString(3, sphereId);
        }
 
        String courseId = entity.getCoverUrl();
        if (courseId != null) {
            stmt.bindString(4, courseId);
        }
 
        String title = entity.getThumbUrl();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String location = entity.getLink();
        if (location != null) {
            stmt.bindString(6, location);
        }
 
        java.util.ArrayList<tv.v51.android.model.CateBean> labels = entity.getCategories();
        if (labels != null) {
            // Example: a list holding one CateBean is written as "c" followed by Gson's JSON
            // array, while an empty list has no first element and is written as plain "[]".
            stmt.bindString(7, cateConverter.encode(labels));
        }
 
        java.util.ArrayList<tv.v51.android.model.UserBean> atUsers = entity.getUsers();
        if (atUsers != null) {
            stmt.bindString(8, userConverter.encode(atUsers));
        }
 
        java.util.ArrayList<tv.v51.android.model.SectionBean> sections = entity.getSections();
        if (sections != null) {
            stmt.bindString(9, sectionConverter.encode(sections));
        }
        // CREATE_TIME and STATE are NOT NULL, so they are bound every time; getType supplies the
        // STATE value that the draft and published queries filter on.
        stmt.bindLong(10, entity.getCreateTime());
        stmt.bindLong(11, entity.getType());
 
        // USER_ID comes from getAuthor and is the column DatabaseManager filters posts by.
        String userId = entity.getAuthor();
        if (userId != null) {
            stmt.bindString(12, userId);
        }
 
        String arcType = entity.getContent();
        if (arcType != null) {
            stmt.bindString(13, arcType);
        }
 
        String ifhuo = entity.getExtra();
        if (ifhuo != null) {
            stmt.bindString(14, ifhuo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Post entity) {
        stmt.clearBindings();
 
        Long id = entity.getPostId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pid = entity.getTitle();
        if (pid != null) {
            stmt.bindString(2, pid);
        }
 
        String sphereId = entity.getSummary();
        if (sphereId != null) {
            stmt.bindString(3, sphereId);
        }
 
        String courseId = entity.getCoverUrl();
        if (courseId != null) {
            stmt.bindString(4, courseId);
        }
 
        String title = entity.getThumbUrl();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String location = entity.getLink();
        if (location != null) {
            stmt.bindString(6, location);
        }
 
        java.util.ArrayList<tv.v51.android.model.CateBean> labels = entity.getCategories();
        if (labels != null) {
            stmt.bindString(7, cateConverter.encode(labels));
        }
 
        java.util.ArrayList<tv.v51.android.model.UserBean> atUsers = entity.getUsers();
        if (atUsers != null) {
            stmt.bindString(8, userConverter.encode(atUsers));
        }
 
        java.util.ArrayList<tv.v51.android.model.SectionBean> sections = entity.getSections();
        if (sections != null) {
            stmt.bindString(9, sectionConverter.encode(sections));
        }
        stmt.bindLong(10, entity.getCreateTime());
        stmt.bindLong(11, entity.getType());
 
        String userId = entity.getAuthor();
        if (userId != null) {
            stmt.bindString(12, userId);
        }
 
        String arcType = entity.getContent();
        if (arcType != null) {
            stmt.bindString(13, arcType);
        }
 
        String ifhuo = entity.getExtra();
        if (ifhuo != null) {
            stmt.bindString(14, ifhuo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at this offset; a nonzero offset lets the row start later in
        // a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Post readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position, so their order must match the Post constructor's
        // parameter order.
        Post entity = new Post( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sphereId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // courseId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // location
            cursor.isNull(offset + 6) ? null : cateConverter.decode(cursor.getString(offset + 6)), // labels
            cursor.isNull(offset + 7) ? null : userConverter.decode(cursor.getString(offset + 7)), // atUsers
            cursor.isNull(offset + 8) ? null : sectionConverter.decode(cursor.getString(offset + 8)), // sections
            cursor.getLong(offset + 9), // createTime
            cursor.getInt(offset + 10), // state
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // userId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // arcType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // ifhuo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Post entity, int offset) {
        // Refills an existing entity in place, using the same column-to-setter pairing that
        // bindValues uses for writing.
        entity.setPostId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoverUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLink(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCategories(cursor.isNull(offset + 6) ? null : cateConverter.decode(cursor.getString(offset + 6)));
        entity.setUsers(cursor.isNull(offset + 7) ? null : userConverter.decode(cursor.getString(offset + 7)));
        entity.setSections(cursor.isNull(offset + 8) ? null : sectionConverter.decode(cursor.getString(offset + 8)));
        entity.setCreateTime(cursor.getLong(offset + 9));
        entity.setType(cursor.getInt(offset + 10));
        entity.setAuthor(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContent(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExtra(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Post entity, long rowId) {
        // rowId is the value SQLite assigned to _id, so the entity now carries its key for later
        // updates and deletes.
        entity.setPostId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Post entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getPostId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Post entity) {
        // greenDAO's save uses this to update when an id is set and insert when it is null; a null
        // entity throws here, unlike in getKey.
        return entity.getPostId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
