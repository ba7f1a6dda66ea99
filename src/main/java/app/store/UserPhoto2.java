package app.store;

/**
 * One row of userPhoto. Both fields start as empty strings, not null.
 */
public class UserPhoto2 {

    public String userId = "";

    public String photoUrl = "";
}
