/*
 * Caches user photo URLs in a table keyed by user id. savePhoto writes through the DAO's insertion
 * adapter inside a transaction, and findPhoto reads with a hand-built query and returns the first
 * matching URL or null. Both methods rely on the DAO being a UserPhotoDaoImpl.
 */
package app.chat.store;

import android.database.Cursor;

import com.meldavio.infokrl.api.dto.UserPhoto;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.store.UserPhotoDao;
import app.store.UserPhotoDaoImpl;
import app.chat.store.db.UserPhotoEntity;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoRepository {

    public final UserPhotoDao dao;

    public UserPhotoRepository(final UserPhotoDao dao) {
        this.dao = dao;
    }

    public void savePhoto(UserPhoto photo) {

        // A record without a user id is not cached.
        if (photo.UserId == null || photo.UserId.equals("")) {
            return;
        }

        UserPhotoEntity model = new UserPhotoEntity();

        model.userId = photo.UserId;
        model.photoUrl = UserPhoto.cleanPhoto(photo.PhotoUrl);

        UserPhotoDaoImpl daoImpl = (UserPhotoDaoImpl) this.dao;

        // insert inside a transaction
        daoImpl.database.assertNotSuspendingTransaction();
        daoImpl.database.beginTransaction();
        try {
            daoImpl.insertionAdapter.insert(model);
            daoImpl.database.setTransactionSuccessful();
        } finally {
            // An exception from insert skips setTransactionSuccessful, so endTransaction rolls the
            // write back.
            daoImpl.database.endTransaction();
        }
    }

    public String findPhoto(String userId) {

        UserPhotoDaoImpl daoImpl = (UserPhotoDaoImpl) this.dao;

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM userPhoto WHERE userId = ?", 1);

        // A null id is bound as SQL NULL; "userId = NULL" is never true in SQL, so that lookup
        // finds no row and returns null.
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }

        daoImpl.database.assertNotSuspendingTransaction();

        Cursor cursor = DBUtil.query(daoImpl.database, query, false, null);

        List<UserPhotoEntity> list;

        try {
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int photoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photoUrl");

            list = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                UserPhotoEntity row = new UserPhotoEntity();
                row.userId = cursor.getString(userIdIndex);
                row.photoUrl = cursor.getString(photoUrlIndex);
                list.add(row);
            }
        } finally {
            // Cursor and pooled query are released even when a column lookup throws.
            cursor.close();
            query.release();
        }

        // No row gives null; with several rows only the first is used, and without ORDER BY which
        // one comes first is not fixed.
        if (list.size() == 0) {
            return null;
        }

        UserPhotoEntity model = list.get(0);

        return model.photoUrl;
    }
}
