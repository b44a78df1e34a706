package tv.miroro.basis.router.facade.component;

import tv.miroro.basis.router.IComponent;

/** The device's position, started and stopped on demand; the last fix stays in getLocationBean. */
public interface Location extends IComponent {

    void setListener(Listener listener);

    LocationBean getLocationBean();

    void start();

    void stop();

    interface Listener {
        void onLocationChanged(String coorType, String gps, float radius);
    }

    /** The last fix: its coordinate system, "longitude,latitude" and accuracy radius in metres. */
    class LocationBean {
        public String coorType = "";
        public String gps = "";
        public float radius;
    }
}
