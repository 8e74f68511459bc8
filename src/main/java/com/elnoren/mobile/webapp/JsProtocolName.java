/*
 * Runtime-retained annotation that carries a protocol name, so reflection can read it.
 */
package com.elnoren.mobile.webapp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsProtocolName {
    String name();
}
