/*
 * A group participant: a UserProfile plus an alias, empty by default, and a rank that starts at
 * -1.
 */
package com.jalvebex.miroro.im.model;

import java.io.Serializable;

public class GroupMember extends UserProfile implements Serializable {
    public GroupMember(String id) {
        super(id);
    }

    public String alias = "";
    public int rank = -1;
}
