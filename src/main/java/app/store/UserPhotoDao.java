/*
 * Declares no methods; UserPhotoDaoImpl implements it and defines its own fields.
 */
package app.store;

public interface UserPhotoDao {
}
