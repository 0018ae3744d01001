package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for com.google.android.gms.fitness.Fitness of Google Play services (Google Fit, not
 * served and reached through the Play services app). Sessions are kept on this device, see
 * SessionsApi.
 */
public class Fitness {

    public static final Api SESSIONS_API = new Api("Fitness.SESSIONS_API");
    public static final SessionsApi SessionsApi = new SessionsApi();
}
