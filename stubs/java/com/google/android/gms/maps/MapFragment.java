// Stand-in for Google Maps' MapFragment (play-services-maps, not served on Maven Central): the app
// only declares a field of this type.
package com.google.android.gms.maps;

public class MapFragment extends android.app.Fragment {
}
