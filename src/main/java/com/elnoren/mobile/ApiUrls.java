/*
 * Builds server endpoint URLs from the api.host system property, which is read on every call, so a
 * host set later still takes effect. Without the property the local default is used.
 */
package com.elnoren.mobile;

public class ApiUrls {
    public static String getHost() {
        return System.getProperty("api.host", "http://localhost:8080");
    }

    public static String getLoginUrl() {
        return getHost() + "/passport/login";
    }

    public static String getJoinGroupUrl() {
        return getHost() + "/group/join";
    }

    public static String getAddGroupMembersUrl() {
        return getHost() + "/im/group/addMembers";
    }
}
