/*
 * Holds a flag telling whether the JVM reports a Mac operating system.
 */
package com.deltopia.util;

public class OS {
    public static final boolean OSX = System.getProperty("os.name").startsWith("Mac");

    private OS() {}
}
