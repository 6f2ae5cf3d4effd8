// Stand-in for the host SDK's parsing helper.
package com.mob.tools.utils;

public class ResHelper {
    public static long parseLong(String value) {
        return Long.parseLong(value);
    }
}
