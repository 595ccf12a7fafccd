// Stand-in for the Facebook SDK's CallbackManager (not used from Maven Central, see FacebookSdk):
// the stand-in login never goes through an activity result, so no result is ever handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
