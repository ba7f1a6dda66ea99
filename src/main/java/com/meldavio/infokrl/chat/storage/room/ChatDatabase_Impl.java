package com.meldavio.infokrl.chat.storage.room;

import android.content.Context;

import app.store.MessageDao;
import app.store.MessageDaoImpl;
import app.store.UserPhotoDao;
import app.store.UserPhotoDaoImpl;

import d.v.f_2;
import d.v.h_2;
import d.v.i_2;
import d.v.o.c_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Schema for chatMessage and userPhoto. The DDL in a(), the expected columns in g() and the table
 * names in f() describe the same tables and must change together.
 */
public final class ChatDatabase_Impl extends ChatDatabase {
    /**
     * volatile so the unlocked first read in the getters sees a fully constructed DAO published by
     * another thread.
     */
    public volatile MessageDao chatMessageDao;
    public volatile UserPhotoDao userPhotoDao;

    @Override // d.v.h_2
    public d.x.a.c_2 g(d.v.a config) {
        // The tables created here must match what g() expects, or g() returns false with an
        // Expected/Found description.
        i_2 openHelper = new i_2(config, new i_2.a(3) {
            @Override // d.v.i_2.a
            public void a(d.x.a.b db) {
                d.x.a.f.a database = (d.x.a.f.a) db;
                database.c.execSQL("CREATE TABLE IF NOT EXISTS `chatMessage` (`messageId` TEXT NOT NULL, `content` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`messageId`))");
                database.c.execSQL("CREATE TABLE IF NOT EXISTS `userPhoto` (`userId` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, PRIMARY KEY(`userId`))");
                database.c.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash literal is also passed as the first string argument after the callback
                // below; keep the two identical.
                database.c.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c0041404cf3e265b2e4380e006f26531')");
            }

            @Override // d.v.i_2.a
            public void b(d.x.a.b db) {
                d.x.a.f.a database = (d.x.a.f.a) db;
                // Only the two data tables are dropped; room_master_table and its row 42 stay.
                database.c.execSQL("DROP TABLE IF EXISTS `chatMessage`");
                database.c.execSQL("DROP TABLE IF EXISTS `userPhoto`");
                List<h_2.b> list = ChatDatabase_Impl.this.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // The loop only checks the entries: a null entry in g throws
                        // NullPointerException, and a null list skips the loop.
                        Objects.requireNonNull(ChatDatabase_Impl.this.g.get(i));
                    }
                }
            }

            @Override // d.v.i_2.a
            public void c(d.x.a.b db) {
                List<h_2.b> list = ChatDatabase_Impl.this.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull(ChatDatabase_Impl.this.g.get(i));
                    }
                }
            }

            @Override // d.v.i_2.a
            public void d(d.x.a.b db) {
                // Order matters here: the field is assigned first, then j(db) runs, then each
                // entry of g receives db; a null entry throws.
                ChatDatabase_Impl.this.a_4 = db;
                ChatDatabase_Impl.this.j(db);
                List<h_2.b> list = ChatDatabase_Impl.this.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ChatDatabase_Impl.this.g.get(i).a(db);
                    }
                }
            }

            @Override // d.v.i_2.a
            public void e(d.x.a.b db) {
            }

            @Override // d.v.i_2.a
            public void f(d.x.a.b db) {
                d.v.o.b.a(db);
            }

            @Override // d.v.i_2.a
            public i_2.b g(d.x.a.b db) {
                // These arguments mirror the DDL in a(). Every column is true, matching NOT NULL,
                // and 1 appears only on messageId, the primary key.
                HashMap<String, c_2.a> _columnsChatMessage = new HashMap<>(3);
                _columnsChatMessage.put("messageId", new c_2.a("messageId", "TEXT", true, 1, null, 1));
                _columnsChatMessage.put("content", new c_2.a("content", "TEXT", true, 0, null, 1));
                _columnsChatMessage.put("timestamp", new c_2.a("timestamp", "INTEGER", true, 0, null, 1));
                HashSet<c_2.b> _foreignKeysChatMessage = new HashSet<>(0);
                HashSet<c_2.d_2> _indicesChatMessage = new HashSet<>(0);
                c_2 _infoChatMessage = new c_2("chatMessage", _columnsChatMessage, _foreignKeysChatMessage, _indicesChatMessage);
                c_2 _existingChatMessage = c_2.a(db, "chatMessage");
                // Stops at the first table that differs, so userPhoto is not compared when
                // chatMessage already mismatches.
                if (!_infoChatMessage.equals(_existingChatMessage)) {
                    return new i_2.b(false, "chatMessage(com.meldavio.infokrl.chat.storage.room.ChatMessageEntity).\n Expected:\n" + _infoChatMessage + "\n Found:\n" + _existingChatMessage);
                }
                HashMap<String, c_2.a> _columnsUserPhoto = new HashMap<>(2);
                _columnsUserPhoto.put("userId", new c_2.a("userId", "TEXT", true, 1, null, 1));
                _columnsUserPhoto.put("photoUrl", new c_2.a("photoUrl", "TEXT", true, 0, null, 1));
                HashSet<c_2.b> _foreignKeysUserPhoto = new HashSet<>(0);
                HashSet<c_2.d_2> _indicesUserPhoto = new HashSet<>(0);
                c_2 _infoUserPhoto = new c_2("userPhoto", _columnsUserPhoto, _foreignKeysUserPhoto, _indicesUserPhoto);
                c_2 _existingUserPhoto = c_2.a(db, "userPhoto");
                if (!_infoUserPhoto.equals(_existingUserPhoto)) {
                    return new i_2.b(false, "userPhoto(com.meldavio.infokrl.chat.storage.room.UserPhotoEntity).\n Expected:\n" + _infoUserPhoto + "\n Found:\n" + _existingUserPhoto);
                }
                // Reached only when both tables match.
                return new i_2.b(true, null);
            }
        }, "c0041404cf3e265b2e4380e006f26531", "8a878992f2ef294ba80aee690ce97002");
        Context context = config.b;
        String str = config.c;
        // A null context throws before anything is opened.
        if (context != null) {
            return config.a.a(new d.x.a.c_2.b(context, str, openHelper));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override // d.v.h_2
    public f_2 f() {
        // Every table in the schema is listed here; a new table needs adding here as well as in
        // a() and b().
        return new f_2(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "chatMessage", "userPhoto");
    }

    @Override
    public MessageDao chatMessageDao() {
        MessageDao messageDao;
        // Double-checked creation. The unlocked read serves later calls. The second check under
        // the lock means concurrent first callers share one MessageDaoImpl.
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

    @Override
    public UserPhotoDao userPhotoDao() {
        UserPhotoDao userPhotoDao;
        // Same double-checked pattern as chatMessageDao(), so only one UserPhotoDaoImpl is ever
        // stored.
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
