/*
 * Registration reply from GET user/{id}, which adds a username and a full name.
 */
package com.meldavio.infokrl.api.dto;

public class UserRegistrationDetail {
    public String RegistrationUuid;
    public String RegistrationKey;
    public String RegistrationId;
    public String Username;
    public String Fullname;
}
