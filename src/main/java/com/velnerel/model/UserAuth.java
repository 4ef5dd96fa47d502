/*
 * Token response holding access and refresh tokens with expires_in, plus enums listing a backend
 * and grant types.
 */
package com.velnerel.model;

public class UserAuth {

    public enum Backend { facebook }
    public enum GrantType { password, refresh_token, convert_token }

    public String access_token;
    public String refresh_token;
    public long expires_in;
}
