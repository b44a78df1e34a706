package com.jalvebex.miroro.constants;

/** The viewer's own loyal-fans card in a room: intimacy, level progress and the days left. */
public class FansInfo implements java.io.Serializable {
    public FanUser user;
    public long todayIntimacy;
    public long experience;
    public long maxExperience;
    public int status;
    public int remainDays;
    public boolean rankVisible;
    public String rankIcon;
}
