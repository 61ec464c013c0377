package com.bhwxiakvgx.nqsnbsznhj230502;

/**
 * Stand-in for the ad network's configuration, whose SDK no registry serves. It keeps the app id
 * and key that the screens set and sends them nowhere.
 */
public class AdConfig {
    static int appId;
    static String apiKey;

    public static void setAppId(int id) {
        appId = id;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }
}
