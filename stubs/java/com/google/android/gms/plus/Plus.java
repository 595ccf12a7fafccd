// Stand-in for Google+ Plus (play-services-plus, not served on Maven Central): the API token,
// options, login scope and the Account/People entry points LoginFragment and ChatFragment use.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account();

    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class PlusOptions {

        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
