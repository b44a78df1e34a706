package com.jalvebex.miroro.record;

import android.app.Service;

import java.util.HashMap;

/**
 * The running record services by name, so other parts of the process can reach them; a service
 * puts itself when created and null when destroyed.
 */
public class ServiceRegistry {
    private static final HashMap<String, Service> services = new HashMap<>();

    public static synchronized void put(String name, Service service) {
        if (service == null) {
            services.remove(name);
        } else {
            services.put(name, service);
        }
    }

    public static synchronized Service get(String name) {
        return services.get(name);
    }
}
