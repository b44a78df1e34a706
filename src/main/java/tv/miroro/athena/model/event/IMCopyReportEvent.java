package tv.miroro.athena.model.event;

/** A chat row asks to copy (100) or report (101) its text (data) sent by senderId. */
public class IMCopyReportEvent extends IMMessageEvent {
    public String senderId;

    public IMCopyReportEvent(int type, Object data, String senderId) {
        super(type, data);
        this.senderId = senderId;
    }
}
