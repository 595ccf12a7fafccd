// Stand-in for the Facebook SDK's GraphResponse (not used from Maven Central, see FacebookSdk):
// the app only receives it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
