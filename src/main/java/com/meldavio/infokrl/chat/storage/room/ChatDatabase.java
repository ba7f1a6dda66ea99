package com.meldavio.infokrl.chat.storage.room;

import app.store.MessageDao;
import app.store.UserPhotoDao;

import d.v.h_2;

/**
 * Declares the two DAOs; ChatDatabase_Impl creates each one lazily and reuses it.
 */
public abstract class ChatDatabase extends h_2 {
    public abstract MessageDao chatMessageDao();
    public abstract UserPhotoDao userPhotoDao();
}
