/*
 * Attribution data: a hub channel reduced to id, type and auto_join, and a post as a bare ID.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

public class PlayStoreAttribution {


    public static class Channel extends ID {

        public boolean auto_join;
    }


    public Channel hub;

    public ID post;
}
