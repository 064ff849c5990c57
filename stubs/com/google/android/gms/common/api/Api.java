// Stand-in for Google Play services' Api (play-services-base): the name of an API that a GoogleApiClient asks for.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
