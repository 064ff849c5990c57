// Stand-in for Google Play services' common service API (play-services-base).
package com.google.android.gms.common.internal.service;

import com.google.android.gms.common.api.Api;

public final class Common {
    public static final Api API = new Api("Common.API");

    private Common() {
    }
}
