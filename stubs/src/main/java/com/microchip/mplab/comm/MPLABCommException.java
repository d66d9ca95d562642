/*
 * Stand-in for the MPLAB Comm library (not served by any registry): its exception type, which
 * also switches the logging of refused calls.
 */
package com.microchip.mplab.comm;

public class MPLABCommException extends Exception {

    static boolean logEnabled = true;

    // Whether refused calls are written to the MPLAB log
    public static void LogEnable(boolean enable) {
        logEnabled = enable;
    }
}
