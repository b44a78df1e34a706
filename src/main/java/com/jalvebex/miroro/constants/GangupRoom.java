/*
 * Serializable room record: strings start empty, owner a fresh SimpleUser, status 1 and member
 * counts 0; serializing needs SimpleUser to be Serializable too.
 */
package com.jalvebex.miroro.constants;

import java.io.Serializable;

public class GangupRoom implements Serializable {
    public String roomId;
    public String title;
    public String cover;
    public SimpleUser owner;
    public int maxMembers;
    public int currentMembers;
    public String game;
    public int status;

    public GangupRoom() {
        roomId = "";
        title = "";
        cover = "";
        owner = new SimpleUser();
        game = "";
        status = 1;
    }
}
