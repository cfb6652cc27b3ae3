package me.nordador.foundation_fluttify;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state of the fluttify plugins: whether handlers log, and HEAP, the objects that
 * cross the method channel by reference, keyed by the id they travel as.
 */
public final class FoundationFluttifyPluginKt {
    private static boolean enableLog = false;
    /**
     * This is a plain HashMap without locking, so its reads and writes must stay on one thread.
     */
    private static final Map<Integer, Object> HEAP = new HashMap<>();

    private FoundationFluttifyPluginKt() {}

    public static boolean getEnableLog() {
        return enableLog;
    }

    public static Map<Integer, Object> getHEAP() {
        return HEAP;
    }
}
