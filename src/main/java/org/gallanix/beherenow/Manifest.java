package org.gallanix.beherenow;

public final class Manifest {
    /** Permissions declared by the application. */
    public static final class permission {

        /**
         * Permission name built on the application package, so it is unique to this app.
         */
        public static final String C2D_MESSAGE = "org.gallanix.beherenow.permission.C2D_MESSAGE";
    }
}
