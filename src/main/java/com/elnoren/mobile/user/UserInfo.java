/*
 * User data with id and name, filled from the login reply.
 */
package com.elnoren.mobile.user;

public class UserInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
