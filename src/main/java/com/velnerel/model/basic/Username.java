/*
 * Adds a username string to the id and type from ID.
 */
package com.velnerel.model.basic;

public class Username extends ID {

    public String username;
}
