/*
 * An event wrapping a VolumeBean array, which is stored and returned as given without being
 * copied.
 */
package com.jalvebex.game.event;

import com.jalvebex.game.bean.VolumeBean;

public class VolumeChangedEvent {
    private VolumeBean[] volumes;

    public VolumeChangedEvent(VolumeBean[] volumes) {
        this.volumes = volumes;
    }

    public VolumeBean[] getVolumes() {
        return volumes;
    }
}
