/*
 * Wraps a RoomDatabase with one insert-or-replace adapter for userPhoto rows, which binds a
 * UserPhotoEntity's userId and photoUrl and writes SQL NULL for a null field.
 */
package app.store;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.chat.store.db.UserPhotoEntity;

public final class UserPhotoDaoImpl implements UserPhotoDao {
    public final RoomDatabase database;

    public UserPhotoDaoImpl(RoomDatabase database) {
        // The same database handle also backs the adapter built below.
        this.database = database;

        // A row that conflicts on insert is replaced rather than rejected. Parameters 1 and 2
        // follow the column order in createQuery().
        insertionAdapter = new EntityInsertionAdapter<UserPhotoEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `userPhoto` (`userId`,`photoUrl`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserPhotoEntity entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                if (entity.photoUrl == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.photoUrl);
                }
            }
        };

    }

    /**
     * Java lets a final field declared below the constructor be assigned inside it; it is set
     * exactly once, when the adapter is built.
     */
    public final EntityInsertionAdapter<UserPhotoEntity> insertionAdapter;

}
