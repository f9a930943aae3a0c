package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (no engine here): the messages the Java side sends to the
 * engine are printed and kept, so the start shows them and tests read them.
 */
public class UnityPlayer {
    private static final List<String> messages = new ArrayList<String>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(method + " " + message);
        System.out.println("[engine] " + gameObject + "." + method + " " + message);
    }

    public static synchronized List<String> messages() {
        return new ArrayList<String>(messages);
    }

    public static synchronized void clearMessages() {
        messages.clear();
    }
}
