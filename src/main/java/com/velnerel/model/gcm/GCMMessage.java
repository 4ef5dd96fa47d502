/*
 * Push message naming an Entity and an Action. The entity's new and previous state are kept as raw
 * JSON until a caller picks the class to read them as.
 */
package com.velnerel.model.gcm;

import com.google.gson.JsonElement;
import com.velnerel.model.basic.ID;
import com.velnerel.rest.RestClient;

public class GCMMessage {

    public enum Entity { post, comment, user, rating, tribution, role, membership, invitation, request }

    public enum Action { create, update, delete, publish, unpublish }

    public Entity entity;
    public Action action;
    public JsonElement state;
    public JsonElement previous_state;

    /**
     * Parses state again on each call with RestClient.gson(); the caller chooses the ID subclass,
     * such as Post for a post entity.
     */
    public <T extends ID> T state(Class<T> entityClass) {
        return RestClient.gson().fromJson(state, entityClass);
    }

    /**
     * Works like state(Class), but reads previous_state.
     */
    public <T extends ID> T previousState(Class<T> entityClass) {
        return RestClient.gson().fromJson(previous_state, entityClass);
    }
}
