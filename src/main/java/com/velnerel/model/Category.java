/*
 * Category record: an ID with a name and a paged RestList of its channels.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

public class Category extends ID {

    public String name;

    public RestList<Channel> channels;
}
