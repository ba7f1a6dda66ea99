/*
 * Stores and reads chatMessage rows through one RoomDatabase. The constructor builds two Room
 * adapters that bind messageId, content and timestamp in column order: one inserts or replaces,
 * and the other updates the row found by messageId. findById maps at most the first matching row
 * into a ChatMessageEntity and returns null when nothing matches. update runs the update adapter
 * inside a transaction that commits only if the adapter returns without throwing.
 */
package app.store;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.chat.store.db.ChatMessageEntity;

public final class MessageDaoImpl implements MessageDao {
    public final RoomDatabase database;

    /**
     * INSERT OR REPLACE: a new row that hits a uniqueness conflict deletes the old row instead of
     * failing.
     */
    public final EntityInsertionAdapter<ChatMessageEntity> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<ChatMessageEntity> updateAdapter;

    public MessageDaoImpl(RoomDatabase db) {
        this.database = db;
        insertionAdapter = new EntityInsertionAdapter<ChatMessageEntity>(db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `chatMessage` (`messageId`,`content`,`timestamp`) VALUES (?,?,?)";
            }


            // Parameters 1 to 3 follow the column list in createQuery(). A null field binds SQL NULL, not a
            // string.
            public void bind(SupportSQLiteStatement statement, ChatMessageEntity entity) {
                if (entity.messageId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.messageId);
                }
                if (entity.content == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.content);
                }

                statement.bindLong(3, entity.timestamp);
            }
        };

        // UPDATE OR ABORT: a constraint conflict aborts the statement and raises an error instead
        // of replacing anything.
        updateAdapter = new EntityDeletionOrUpdateAdapter<ChatMessageEntity>(db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `chatMessage` SET `messageId` = ?,`content` = ?,`timestamp` = ? WHERE `messageId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ChatMessageEntity entity) {
                if (entity.messageId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.messageId);
                }
                if (entity.content == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.content);
                }

                statement.bindLong(3, entity.timestamp);


                // Parameter 4 is the WHERE key, taken from the same messageId as the SET value, so
                // the row is found by the entity's own id; a null id binds NULL, and messageId =
                // NULL matches no row.
                if (entity.messageId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.messageId);
                }
            }
        };
    }

    public ChatMessageEntity findById(String messageId) {
        final String sql = "SELECT * FROM chatMessage WHERE messageId = ?";
        // The pooled query object reserves one argument slot and must be released, which the
        // finally block does.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);

        int _argIndex = 1;
        statement.bindString(_argIndex, messageId);
        database.assertNotSuspendingTransaction();
        // No cursor copy and no cancellation signal are requested.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        ChatMessageEntity _result = null;
        try {
            final int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
            final int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");

            // Only the first row is read; an empty result leaves _result null.
            if (cursor.moveToFirst()) {
                _result = new ChatMessageEntity();

                _result.messageId = cursor.getString(messageIdIndex);
                _result.content = cursor.getString(contentIndex);

                _result.timestamp = cursor.getLong(timestampIndex);

            }

        } finally {
            cursor.close();
            statement.release();
        }
        return _result;
    }

    public void update(ChatMessageEntity entity) {
        database.assertNotSuspendingTransaction();
        // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // change back.
        database.beginTransaction();
        try {
            updateAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
