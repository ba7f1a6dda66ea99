/*
 * Implements ChatDatabase on Room by supplying the open helper, the invalidation tracker, table
 * clearing and the two DAOs. createOpenHelper() wraps an anonymous RoomOpenHelper.Delegate whose
 * callbacks create, drop, validate and open the chatMessage and userPhoto tables. It then hands
 * that helper to the configured SQLite helper factory. onOpen() stores the opened database in the
 * inherited mDatabase and starts invalidation tracking. Each DAO is built at most once per
 * instance, on its first request, and is shared after that.
 */
package com.meldavio.infokrl.chat.storage.room;

import android.content.Context;

import app.store.MessageDao;
import app.store.MessageDaoImpl;
import app.store.UserPhotoDao;
import app.store.UserPhotoDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Schema for chatMessage and userPhoto. The DDL in createAllTables(), the expected columns in onValidateSchema() and the table
 * names in createInvalidationTracker() describe the same tables and must change together.
 */
public final class ChatDatabase_Impl extends ChatDatabase {
    /**
     * Null until chatMessageDao() first runs. It is volatile so that the unlocked read there sees
     * a fully built object.
     */
    public volatile MessageDao chatMessageDao;
    public volatile UserPhotoDao userPhotoDao;

    /**
     * Passes 3 to the delegate as Room's schema version, along with two hashes. The first must
     * equal the identity_hash that createAllTables() writes; the second is Room's legacy hash. A
     * config with a null context ends in IllegalArgumentException before the factory is called.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The tables created here must match what onValidateSchema() expects, or it returns false with an
        // Expected/Found description.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every column is NOT NULL and each table's key is TEXT, so an insert lacking
                // messageId, content or timestamp fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `chatMessage` (`messageId` TEXT NOT NULL, `content` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`messageId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `userPhoto` (`userId` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, PRIMARY KEY(`userId`))");
                // room_master_table holds the identity hash that Room checks on later opens.
                // INSERT OR REPLACE on a fixed id keeps a single row even if this runs again.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c0041404cf3e265b2e4380e006f26531')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the two data tables are dropped; room_master_table stays in place.
                db.execSQL("DROP TABLE IF EXISTS `chatMessage`");
                db.execSQL("DROP TABLE IF EXISTS `userPhoto`");
                List<RoomDatabase.Callback> list = ChatDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // The loop only checks the entries: a null entry in mCallbacks throws
                        // NullPointerException, and a null list skips the loop.
                        Objects.requireNonNull(ChatDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // As in dropAllTables(), entries are only null-checked, and no Callback method is
                // invoked on create.
                List<RoomDatabase.Callback> list = ChatDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull(ChatDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Order matters here: the field is assigned first, then internalInitInvalidationTracker(db) runs, then each
                // entry of mCallbacks receives db; a null entry throws.
                ChatDatabase_Impl.this.mDatabase = db;
                ChatDatabase_Impl.this.internalInitInvalidationTracker(db);
                List<RoomDatabase.Callback> list = ChatDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ChatDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Nothing is done after a migration. The DDL above defines no FTS tables whose
            // triggers would need recreating.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // These arguments mirror the DDL in createAllTables(). Every column is true, matching NOT NULL,
                // and 1 appears only on messageId, the primary key.
                HashMap<String, TableInfo.Column> _columnsChatMessage = new HashMap<>(3);
                _columnsChatMessage.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1, null, 1));
                _columnsChatMessage.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                _columnsChatMessage.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysChatMessage = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesChatMessage = new HashSet<>(0);
                TableInfo _infoChatMessage = new TableInfo("chatMessage", _columnsChatMessage, _foreignKeysChatMessage, _indicesChatMessage);
                // Reads the live table's columns, foreign keys and indices so they can be compared
                // with the expected description.
                TableInfo _existingChatMessage = TableInfo.read(db, "chatMessage");
                // Validation stops at the first mismatching table. If chatMessage differs,
                // userPhoto is never read, so the message names only chatMessage even when both
                // tables are wrong.
                if (!_infoChatMessage.equals(_existingChatMessage)) {
                    // For example, a chatMessage table lacking timestamp gives false, with the
                    // table and entity name followed by the Expected and Found descriptions on
                    // separate lines.
                    return new RoomOpenHelper.ValidationResult(false, "chatMessage(com.meldavio.infokrl.chat.storage.room.ChatMessageEntity).\n Expected:\n" + _infoChatMessage + "\n Found:\n" + _existingChatMessage);
                }
                HashMap<String, TableInfo.Column> _columnsUserPhoto = new HashMap<>(2);
                _columnsUserPhoto.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, 1));
                _columnsUserPhoto.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysUserPhoto = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesUserPhoto = new HashSet<>(0);
                TableInfo _infoUserPhoto = new TableInfo("userPhoto", _columnsUserPhoto, _foreignKeysUserPhoto, _indicesUserPhoto);
                TableInfo _existingUserPhoto = TableInfo.read(db, "userPhoto");
                if (!_infoUserPhoto.equals(_existingUserPhoto)) {
                    return new RoomOpenHelper.ValidationResult(false, "userPhoto(com.meldavio.infokrl.chat.storage.room.UserPhotoEntity).\n Expected:\n" + _infoUserPhoto + "\n Found:\n" + _existingUserPhoto);
                }
                // Reached only when both tables match; null means there is no error text.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c0041404cf3e265b2e4380e006f26531", "8a878992f2ef294ba80aee690ce97002");
        Context context = config.context;
        String name = config.name;
        if (context != null) {
            // The RoomOpenHelper becomes the SQLite callback, so the factory's helper calls back
            // into the delegate above on create, migrate and open.
            return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build());
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    /**
     * The two empty maps mean that no shadow tables and no views are tracked.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Every table in the schema is listed here; a new table needs adding here as well as in
        // createAllTables() and dropAllTables().
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "chatMessage", "userPhoto");
    }

    /**
     * Empties both tables in one transaction. If either DELETE throws, setTransactionSuccessful()
     * is skipped and endTransaction() rolls back both. Rows are deleted rather than tables
     * dropped, so the schema and identity hash stay.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `chatMessage`");
            db.execSQL("DELETE FROM `userPhoto`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    /**
     * Lazily creates one MessageDaoImpl and returns it on every later call. The second check under
     * the lock keeps two concurrent first callers from building two instances.
     */
    @Override
    public MessageDao chatMessageDao() {
        MessageDao messageDao;
        if (this.chatMessageDao != null) {
            return this.chatMessageDao;
        }
        synchronized (this) {
            if (this.chatMessageDao == null) {
                this.chatMessageDao = new MessageDaoImpl(this);
            }
            messageDao = this.chatMessageDao;
        }
        return messageDao;
    }

    /**
     * Uses the same double-checked creation as chatMessageDao(), for UserPhotoDaoImpl. Both
     * getters lock on this, so their first calls wait for each other.
     */
    @Override
    public UserPhotoDao userPhotoDao() {
        UserPhotoDao userPhotoDao;
        if (this.userPhotoDao != null) {
            return this.userPhotoDao;
        }
        synchronized (this) {
            if (this.userPhotoDao == null) {
                this.userPhotoDao = new UserPhotoDaoImpl(this);
            }
            userPhotoDao = this.userPhotoDao;
        }
        return userPhotoDao;
    }
}
