/*
 * Error body read as a map from a key to a list of messages.
 */
package com.velnerel.model.errors;

import java.util.HashMap;
import java.util.List;

public class GeneralError extends HashMap<String, List<String>> {

    /**
     * Returns the first message of whichever list the HashMap yields first, so with several keys
     * the pick follows no set order, and that list must hold at least one entry; an empty map
     * gives "Undefined error".
     */
    public String findMessage() {
        if (!this.isEmpty()) {
            return this.values().iterator().next().get(0);
        }
        return "Undefined error";
    }
}
