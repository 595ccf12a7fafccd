// Stand-in for Google Analytics' HitBuilders (play-services-analytics, not served on Maven
// Central): only ScreenViewBuilder, whose hit is an empty map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
