// Stand-in for the Agora RTC SDK (io.agora.rtc; not served here): the extended engine, created
// through RtcEngine.create.
package io.agora.rtc;

public class RtcEngineEx extends RtcEngine {
    RtcEngineEx(IRtcEngineEventHandler handler) {
        super(handler);
    }
}
