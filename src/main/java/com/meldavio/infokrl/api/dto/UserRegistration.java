/*
 * Registration body for POST user, holding the UUID, key and registration id.
 */
package com.meldavio.infokrl.api.dto;

public class UserRegistration {
    public String RegistrationUuid;
    public String RegistrationKey;
    public String RegistrationId;
}
