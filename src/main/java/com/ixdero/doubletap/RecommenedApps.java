package com.ixdero.doubletap;

/**
 * Recommended apps (drawer entry 4): the about screen's plain text screen with its own text.
 */
public class RecommenedApps extends about {
    public RecommenedApps() {
        textId = R.string.recommendedAppsText;
    }
}
