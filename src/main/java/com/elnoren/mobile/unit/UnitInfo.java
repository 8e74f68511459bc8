/*
 * Unit data with id and name, handed to LoginListener.onLoginSuccess.
 */
package com.elnoren.mobile.unit;

public class UnitInfo {
    private String id;
    private String name;
}
