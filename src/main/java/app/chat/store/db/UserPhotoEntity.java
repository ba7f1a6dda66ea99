/*
 * Pairs a user id with a photo URL; both start as empty strings.
 */
package app.chat.store.db;

public class UserPhotoEntity {

    public String userId = "";

    public String photoUrl = "";
}
