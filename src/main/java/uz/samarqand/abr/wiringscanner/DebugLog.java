/*
 * Static helpers that write verbose log lines under one fixed tag and pause the calling thread.
 */
package uz.samarqand.abr.wiringscanner;

import android.util.Log;

public class DebugLog {

    /**
     * A null argument throws NullPointerException, because toString is called on it.
     */
    public static void log(Object object) {
        Log.v("iiiiiiiiiiiiii", object.toString());
    }

    public static void logCode(int code) {
        Log.v("iiiiiiiiiiiiii", code + "");
    }

    public static void pause(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption is printed rather than rethrown, so the pause just ends early.
            e.printStackTrace();
        }
    }
}
