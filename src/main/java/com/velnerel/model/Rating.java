/*
 * Rating by a user on an object identified only by id and type.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

public class Rating extends ID {

    public User user;
    public ID object;
}
