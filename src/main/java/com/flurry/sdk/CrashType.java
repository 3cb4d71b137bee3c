/*
 * Enumerates crash kinds, each carrying a string tag distinct from name().
 */
package com.flurry.sdk;

public enum CrashType {
    UNCAUGHT_EXCEPTION_ID("uncaught"),
    NATIVE_CRASH("native");
    
    public String name;

    private CrashType(String name) {
        this.name = name;
    }
}
