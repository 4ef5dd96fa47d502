/*
 * Adds a name string to the id and type from ID.
 */
package com.velnerel.model.basic;

public class Name extends ID {

    public String name;
}
