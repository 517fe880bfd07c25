/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package id.ick.qrc_korsak;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "id.ick.qrc_korsak.permission.C2D_MESSAGE";
    }
}
