// Stand-in for Google+ Account (play-services-plus, not served on Maven Central): the type of
// Plus.AccountApi. There is no default account to clear, so clearing does nothing.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {

    Account() {
    }

    public void clearDefaultAccount(GoogleApiClient googleApiClient) {
    }
}
