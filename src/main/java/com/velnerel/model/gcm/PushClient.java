/*
 * Push client record with platform, push_provider_token and api_version strings, plus id and type
 * from ID.
 */
package com.velnerel.model.gcm;

import com.velnerel.model.basic.ID;

public class PushClient extends ID {

    public String platform;
    public String push_provider_token;
    public String api_version;
}
