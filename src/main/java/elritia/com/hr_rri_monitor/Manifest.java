/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package elritia.com.hr_rri_monitor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "elritia.com.hr_rri_monitor.permission.C2D_MESSAGE";
    }
}
