// Stand-in helper for the native library stand-in (stubs/native/AngelicaMobile.c): what its callbacks report.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeLog {
    private static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    /** The lines the native callbacks reported, oldest first (live list; tests may clear it). */
    public static List<String> calls() {
        return CALLS;
    }

    /** Called by the native code through JNI with the line it made. */
    public static void record(String line) {
        System.out.println("[AngelicaMobile] " + line);
        CALLS.add(line);
    }
}
