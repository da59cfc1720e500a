/*
 * Holds the SDK server's base URL as a mutable static, and the relative paths that every request
 * appends to it.
 */
package com.pelnovik.hezisdk.utils;

/**
 * The SDK's server: the base URL (empty until the host sets one; HttpClient.getBaseUrl then takes the
 * app's API host) and the paths under it. Paths have no leading slash: the base URL ends with one.
 */
public class ApiUrls {

    public static String baseUrl = "";

    /** The rule that decides what an event shows (float icon, big picture or page). */
    public static final String triggerPath = "hezi/trigger";
    /** The banner images of an event. */
    public static final String bannerPath = "hezi/banner";
    /** SdkCore.getBannerList (SdkApi.getUserId): posts the app key, the answer is handed back whole. */
    public static final String bannerListPath = "hezi/bannerlist";
    /** The activity page URL for a user (answer content). */
    public static final String tokenPath = "hezi/token";
    /** Registers the device's push ids. */
    public static final String pushIdPath = "hezi/pushid";
    /** SdkApi.buildUrl: a share link for the given fields. */
    public static final String shareUrlPath = "hezi/share/url";
    /** First launch: the share that led to this install, if any. */
    public static final String SHARE_MATCH_INFO = "hezi/share/matchinfo";
    /** Reports the user who opened the app from a shared deep link. */
    public static final String SET_DEEP_LINK_USER = "hezi/deeplink/user";
    /** StatsRecorder.flush: the recorded events. */
    public static final String statsPath = "hezi/stats";
}
