// Stand-in for Google+ People (play-services-plus, not served on Maven Central): the type of
// Plus.PeopleApi. The signed-in person is one local profile, returned while the client is
// connected (null otherwise).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

    private static final Person LOCAL_PERSON = new Person("local-google-1", "Local Listener",
            "http://www.appassets.example/images/profile.png", 0);

    People() {
    }

    public Person getCurrentPerson(GoogleApiClient googleApiClient) {
        return googleApiClient.isConnected() ? LOCAL_PERSON : null;
    }
}
