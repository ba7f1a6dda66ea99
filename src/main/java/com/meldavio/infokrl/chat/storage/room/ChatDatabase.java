/*
 * Declares the Room database for chat storage, which exposes one message DAO and one user-photo
 * DAO.
 */
package com.meldavio.infokrl.chat.storage.room;

import app.store.MessageDao;
import app.store.UserPhotoDao;

import androidx.room.RoomDatabase;

public abstract class ChatDatabase extends RoomDatabase {
    public abstract MessageDao chatMessageDao();
    public abstract UserPhotoDao userPhotoDao();
}
