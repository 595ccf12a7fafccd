// Stand-in for Play services' Api (play-services-base, not served on Maven Central): a token
// naming an API such as Plus.API, with its options type.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
