// Stand-in for the Facebook SDK's Sharer (the SDK is not used here, see FacebookSdk): only the result type.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
