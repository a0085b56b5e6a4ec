package com.elvalio.itelmobiledialer.model;

/**
 * A group as a notification names it: its name, id, ";"-joined members, creator's number and
 * whether this user is still a member.
 */
public final class Group {
    public final String name;
    public final String id;
    public final String members;
    public final String creator;
    public final boolean isMember;

    public Group(String name, String id, String members, String creator, boolean isMember) {
        this.name = name;
        this.id = id;
        this.members = members;
        this.creator = creator;
        this.isMember = isMember;
    }
}
