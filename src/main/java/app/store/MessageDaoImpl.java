package app.store;

import android.database.Cursor;

import d.v.h_2;
import d.v.j_2;

/**
 * Data access for the chatMessage table; rows are matched by messageId.
 */
public final class MessageDaoImpl implements MessageDao {
    public final h_2 db;

    public final d.v.c_2<ChatMessage2> insertAdapter;

    public final d.v.b<ChatMessage2> updateAdapter;

    public MessageDaoImpl(h_2 db) {
        this.db = db;
        // INSERT OR REPLACE replaces a conflicting row instead of raising an error.
        insertAdapter = new d.v.c_2<ChatMessage2>(db) {
            public String b() {
                return "INSERT OR REPLACE INTO `chatMessage` (`messageId`,`content`,`timestamp`) VALUES (?,?,?)";
            }


            // Parameters 1 to 3 follow the column list in b(). A null field binds SQL NULL, not a
            // string.
            public void d(d.x.a.f.f_2 statement, ChatMessage2 entity) {
                if (entity.messageId == null) {
                    statement.c.bindNull(1);
                } else {
                    statement.c.bindString(1, entity.messageId);
                }
                if (entity.content == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, entity.content);
                }

                statement.c.bindLong(3, entity.timestamp);
            }
        };

        // UPDATE OR ABORT stops the statement on a constraint conflict. SET writes the same
        // messageId that WHERE matches, so the key never changes.
        updateAdapter = new d.v.b<ChatMessage2>(db) {
            @Override
            public String b() {
                return "UPDATE OR ABORT `chatMessage` SET `messageId` = ?,`content` = ?,`timestamp` = ? WHERE `messageId` = ?";
            }

            @Override
            public void d(d.x.a.f.f_2 statement, ChatMessage2 entity) {
                if (entity.messageId == null) {
                    statement.c.bindNull(1);
                } else {
                    statement.c.bindString(1, entity.messageId);
                }
                if (entity.content == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, entity.content);
                }

                statement.c.bindLong(3, entity.timestamp);


                // This is bound from the same field as parameter 1, so the WHERE clause finds the
                // row that SET rewrites.
                if (entity.messageId == null) {
                    statement.c.bindNull(4);
                } else {
                    statement.c.bindString(4, entity.messageId);
                }
            }
        };
    }

    /**
     * Returns null when no row matches. Only the first row is read, even if several match.
     */
    public ChatMessage2 findById(String messageId) {
        final String sql = "SELECT * FROM chatMessage WHERE messageId = ?";
        final j_2 statement = j_2.e(sql, 1);

        int _argIndex = 1;
        statement.A(_argIndex, messageId);
        db.b();
        final Cursor cursor = d.v.o.b.c(db, statement, false, null);
        ChatMessage2 _result = null;
        try {
            // Columns are looked up by name, so the column order that SELECT * returns does not
            // matter.
            final int messageIdIndex = d.h.b.f_2.y(cursor, "messageId");
            final int contentIndex = d.h.b.f_2.y(cursor, "content");
            final int timestampIndex = d.h.b.f_2.y(cursor, "timestamp");

            if (cursor.moveToFirst()) {
                _result = new ChatMessage2();

                _result.messageId = cursor.getString(messageIdIndex);
                _result.content = cursor.getString(contentIndex);

                _result.timestamp = cursor.getLong(timestampIndex);

            }

        } finally {
            // The cursor and statement are released even when reading a column throws.
            cursor.close();
            statement.M();
        }
        return _result;
    }

    /**
     * Order: db.b() and db.c() run first. db.m() runs only after statement.a() returns. db.h()
     * runs in finally on every path, including a rethrow.
     */
    public void update(ChatMessage2 event) {
        db.b();
        db.c();
        try {
            final d.x.a.f.f_2 statement = updateAdapter.a();
            try {
                updateAdapter.d(statement, event);
                statement.a();
            } catch (Throwable e) {
                // On failure the statement goes to updateAdapter.c before rethrowing. The success
                // path below clears the flag itself.
                updateAdapter.c(statement);
                throw e;
            }
            // release the shared statement so it can be acquired again
            if (statement == updateAdapter.c) {
                updateAdapter.a.set(false);
            }
            db.m();
        } finally {
            db.h();
        }
    }
}
