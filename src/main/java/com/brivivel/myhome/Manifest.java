/*
 * Defines the app's custom push-message permission name as a constant.
 */
package com.brivivel.myhome;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.brivivel.myhome.permission.JPUSH_MESSAGE";
    }
}
