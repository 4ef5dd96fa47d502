/*
 * Video record with caption, uploader and external URL.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

public class Video extends ID {

    public String caption;
    public User user;
    public String external_url;
}
