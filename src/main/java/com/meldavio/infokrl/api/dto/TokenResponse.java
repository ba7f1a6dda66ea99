/*
 * Carries the token string returned by InfoKrlService.getToken.
 */
package com.meldavio.infokrl.api.dto;

public class TokenResponse {
    public String Token;
}
