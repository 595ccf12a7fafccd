/*
 * Exposes one permission name as a string constant inside the nested permission class.
 */
package com.dorvanix.unicornradio;

public final class Manifest {
        public Manifest() {
        }

        public static final class permission {
                public static final String C2D_MESSAGE = "com.dorvanix.dorvanix217.permission.C2D_MESSAGE";

        }
}
