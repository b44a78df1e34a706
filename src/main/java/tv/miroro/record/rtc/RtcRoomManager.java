package tv.miroro.record.rtc;

/**
 * The audio controls of the mic room a screen is in: the local mic and the room's sound.
 */
public class RtcRoomManager {
    private final RtcMicInfo micInfo;

    RtcRoomManager(RtcMicInfo micInfo) {
        this.micInfo = micInfo;
    }

    public CSRtcRoomInfo getRoomInfo() {
        return micInfo.getRoomInfo();
    }

    public boolean isMicMuted() {
        return micInfo.getMicStatus() == 0;
    }

    public void setMicMuted(boolean muted) {
        micInfo.setMicMode(!muted);
    }

    public boolean isAudioOutputMuted() {
        return !micInfo.isPlayingAudio();
    }

    public void setAudioOutputMuted(boolean muted) {
        micInfo.setAudioOutputMuted(muted);
    }
}
