/*
 * Playlist container whose constructor creates a profile, empty lists, a map and settings. equals
 * matches by profile nickname, getLabel maps an index to Choice text, and release() tears
 * everything down.
 */
package com.jalvebex.miroro.data;

import com.jalvebex.miroro.down.bean.DownloadNode;

import java.util.ArrayList;
import java.util.HashMap;

public class Playlist {
    public String userProfile;
    public Playlist(){
        info = new UserProfile();
        rooms = new ArrayList<>();
        names = new ArrayList<>();
        indexMap = new HashMap<>();
        comments = new ArrayList<>();
        settings = new PlaylistConfig();
    }

    @Override
    public boolean equals(Object obj){
        if(null != obj && obj instanceof Playlist){
            UserProfile item = ((Playlist)obj).info;
            if(null != item && null != info && null != item.nickname && item.nickname.equals(info.nickname)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when indexMap is null or has no entry for the index; otherwise returns the
     * mapped Choice's text.
     */
    public String getLabel(int index) {
        if (indexMap != null && indexMap.containsKey(index)) {
            return indexMap.get(index).text;
        }
        return null;
    }

    /**
     * Clears the profile and each collection before nulling it, so other holders of the same
     * instances see them emptied; task and settings are only dropped.
     */
    public void release() {
        if (info != null) {
            info.clear();
            info = null;
        }
        if (rooms != null) {
            rooms.clear();
            rooms = null;
        }
        if (names != null) {
            names.clear();
            names = null;
        }
        if (indexMap != null) {
            indexMap.clear();
            indexMap = null;
        }
        task = null;
        if (comments != null) {
            comments.clear();
            comments = null;
        }
        settings = null;
    }

    public PlaylistConfig settings;
    public UserProfile info;
    public ArrayList<Range> rooms;
    public ArrayList<String> names;
    public DownloadNode task;
    public HashMap<Integer, Choice> indexMap;
    public ArrayList<Comment> comments;
}
