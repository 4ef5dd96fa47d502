/*
 * Invitation of to_user into a channel by from_user for a Membership.Name role, with a State of
 * accepted, rejected, pending or cancelled.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

import java.util.Date;

public class Invitation extends ID {

    public Channel channel;
    public User to_user;
    public User from_user;
    public Membership.Name role;
    public State state;
    public Date created_at;

    public enum State { accepted, rejected, pending, cancelled }
}
