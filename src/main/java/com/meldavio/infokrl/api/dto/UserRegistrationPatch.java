/*
 * Profile fields that userUpdate sends to patch a registration.
 */
package com.meldavio.infokrl.api.dto;

public class UserRegistrationPatch {
    public String Username;
    public String Fullname;
    public String PhotoUrl;
}
