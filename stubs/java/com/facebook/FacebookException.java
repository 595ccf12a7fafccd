// Stand-in for the Facebook SDK's FacebookException (not used from Maven Central, see
// FacebookSdk).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
