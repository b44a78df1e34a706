package com.jalvebex.game.bean;

import java.util.List;

/** The relationship of the user to each asked user. */
public class RealtionshipBean {
    public int code;
    public String message;
    public List<UsersBean> users;

    public static class UsersBean {
        private String openUid;
        private int relationship;

        public String getOpenUid() {
            return openUid;
        }

        public void setOpenUid(String openUid) {
            this.openUid = openUid;
        }

        public int getRelationship() {
            return relationship;
        }

        public void setRelationship(int relationship) {
            this.relationship = relationship;
        }
    }
}
