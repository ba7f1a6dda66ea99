/*
 * Photo link for a user plus string helpers, where the text none stands for no photo.
 */
package com.meldavio.infokrl.api.dto;

public class UserPhoto {
    public String UserId;
    public String PhotoUrl;

    /**
     * Maps null, the empty string and none to none; for example, "" becomes none, and any other
     * text passes through unchanged.
     */
    public static String cleanPhoto(String photo) {
        return isPhotoUrl(photo) ? photo : "none";
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.equals("");
    }

    public static boolean isPhotoUrl(String value) {
        return value != null && !value.equals("") && !value.equals("none");
    }
}
