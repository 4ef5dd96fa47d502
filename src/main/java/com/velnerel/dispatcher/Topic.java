/*
 * Local event topics for NanoEventBus; each constant's ordinal is the message code that routes a
 * push to the methods annotated with it.
 */
package com.velnerel.dispatcher;

/**
 * Defines local topics
 */
public enum Topic {
    /* Connectivity */
    CONNECTIVITY_ONLINE,
    CONNECTIVITY_OFFLINE,

    /* GCM */
    GCM_POST,
    GCM_POST_COMMENT,
    GCM_TRIBUTION_COMMENT,
    GCM_PROFILE,
    GCM_POST_RATING,
    GCM_TRIBUTION_RATING,
    GCM_TRIBUTION,
    GCM_CHANNEL,
    GCM_MEMBERSHIP,
    GCM_INVITATION,


    /* App related */
    REFRESH_FEED
}
