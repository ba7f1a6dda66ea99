package app.store;

import d.v.h_2;

public final class UserPhotoDaoImpl implements UserPhotoDao {
    public final h_2 db;

    public UserPhotoDaoImpl(h_2 database) {
        this.db = database;

        // A row that conflicts on insert is replaced rather than rejected. Parameters 1 and 2
        // follow the column order in b().
        insertAdapter = new d.v.c_2<UserPhoto2>(database) {
            @Override
            public String b() {
                return "INSERT OR REPLACE INTO `userPhoto` (`userId`,`photoUrl`) VALUES (?,?)";
            }

            @Override
            public void d(d.x.a.f.f_2 statement, UserPhoto2 entity) {
                // A null field binds SQL NULL instead of an empty string.
                if (entity.userId == null) {
                    statement.c.bindNull(1);
                } else {
                    statement.c.bindString(1, entity.userId);
                }
                if (entity.photoUrl == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, entity.photoUrl);
                }
            }
        };

    }

    public final d.v.c_2<UserPhoto2> insertAdapter;

}
