package com.jalvebex.miroro.constants;

public class NavItem implements java.io.Serializable {
    public String targetKey;
    public String type;
    private String creatorNickname;
    public String getCreatorNickname() { return creatorNickname; }
    public void setCreatorNickname(String creatorNickname) { this.creatorNickname = creatorNickname; }
    private String creatorAvatar;
    public String getCreatorAvatar() { return creatorAvatar; }
    public void setCreatorAvatar(String creatorAvatar) { this.creatorAvatar = creatorAvatar; }
    private int roomId;
    public int getRoomId() { return roomId; }
    public void setRoomId(int roomId) { this.roomId = roomId; }
    private String ss;
    public String getSs() { return ss; }
    public void setSs(String ss) { this.ss = ss; }
    private String fromSource;
    public String getFromSource() { return fromSource; }
    public void setFromSource(String fromSource) { this.fromSource = fromSource; }
    private String mc;
    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
    private String micSignature;
    public String getMicSignature() { return micSignature; }
    public void setMicSignature(String micSignature) { this.micSignature = micSignature; }
    private String micGameId;
    public String getMicGameId() { return micGameId; }
    public void setMicGameId(String micGameId) { this.micGameId = micGameId; }
    private String meta;
    public String getMeta() { return meta; }
    public void setMeta(String meta) { this.meta = meta; }
    private String currentLevel;
    public String getCurrentLevel() { return currentLevel; }
    public void setCurrentLevel(String currentLevel) { this.currentLevel = currentLevel; }
    private String micTagList;
    public String getMicTagList() { return micTagList; }
    public void setMicTagList(String micTagList) { this.micTagList = micTagList; }
    private String addictionMessage;
    public String getAddictionMessage() { return addictionMessage; }
    public void setAddictionMessage(String addictionMessage) { this.addictionMessage = addictionMessage; }
    private String addictionOperation;
    public String getAddictionOperation() { return addictionOperation; }
    public void setAddictionOperation(String addictionOperation) { this.addictionOperation = addictionOperation; }
    private String gameModelIcon;
    public String getGameModelIcon() { return gameModelIcon; }
    public void setGameModelIcon(String gameModelIcon) { this.gameModelIcon = gameModelIcon; }
    private String gameLaunchData;
    public String getGameLaunchData() { return gameLaunchData; }
    public void setGameLaunchData(String gameLaunchData) { this.gameLaunchData = gameLaunchData; }
}
