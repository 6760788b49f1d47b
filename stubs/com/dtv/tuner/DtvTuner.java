package com.dtv.tuner;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's digital TV tuner (its driver's API), which this machine lacks. The host
 * fits one by setting the system property {@code dtv.air}, what its antenna receives: services as
 * {@code frequency:serviceId:name} separated by {@code ;}. Tuning holds the service as the one
 * playing; a real tuner shows its picture on its own video plane.
 */
public class DtvTuner {

    public static class Service {
        public final int frequency;
        public final int serviceId;
        public final String name;

        Service(int frequency, int serviceId, String name) {
            this.frequency = frequency;
            this.serviceId = serviceId;
            this.name = name;
        }
    }

    private static final DtvTuner DEVICE = new DtvTuner();

    private Service tuned = null;

    /** The tuner of this device, or null when it has none. */
    public static DtvTuner open(Context context) {
        return System.getProperty("dtv.air") == null ? null : DEVICE;
    }

    /** The services found on every frequency. */
    public List<Service> scan() {
        List<Service> found = new ArrayList<>();
        for (String s : System.getProperty("dtv.air", "").split(";")) {
            String[] f = s.split(":", 3);
            if (f.length == 3) {
                found.add(new Service(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), f[2]));
            }
        }
        return found;
    }

    /** Plays a service; false when it is not on air. */
    public synchronized boolean tune(int frequency, int serviceId) {
        tuned = null;
        for (Service s : scan()) {
            if (s.frequency == frequency && s.serviceId == serviceId) {
                tuned = s;
            }
        }
        return tuned != null;
    }

    public synchronized void stop() {
        tuned = null;
    }
}
