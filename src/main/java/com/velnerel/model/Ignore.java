/*
 * Ignore record pairing a from_user with a to_user, with id and type taken from ID.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

public class Ignore extends ID {

    public User from_user;
    public User to_user;
}
