/*
 * Runs TalkRayEngine's init, upload and download and checks the native callbacks they fire,
 * recorded in order by NativeLog. Each test starts with an empty log and a fresh voice directory,
 * so the count-th recorded call belongs to that test. heard blocks on the main looper until that
 * many calls exist.
 */
package org.fennolor.Speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlania.fox.GameHarness;
import com.renlania.fox.ZLPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NativeLog;

/** The voice jobs as the engine hears them through the native callbacks of the game's library. */
@RunWith(RobolectricTestRunner.class)
public class TalkRayEngineTest {
    /**
     * Captures the uploaded path, the address the server returned and the success flag from an
     * onUpload call.
     */
    private static final Pattern UPLOAD = Pattern.compile("onUpload\\(\"(.*)\", \"(.*)\", (true|false)\\)");

    private ZLPlayerActivity game;
    private File voiceDir;

    @Before
    public void setUp() {
        game = GameHarness.startGame();
        // Calls left from startGame would shift every count that heard relies on.
        NativeLog.calls().clear();
        // A nested private path, as the engine may give: init has to make all of it.
        voiceDir = new File(game.getFilesDir(), "voice/" + System.nanoTime());
    }

    private TalkRayEngine engine() {
        TalkRayEngine engine = new TalkRayEngine(game);
        engine.init("fox-app", "fox-key", "", 0, voiceDir.getPath());
        // A successful init is always the first call heard, so later calls in a test start at 2.
        assertEquals("onInit(true)", heard(1));
        return engine;
    }

    /** Waits for the count-th native call and returns it. */
    private static String heard(final int count) {
        GameHarness.await(() -> NativeLog.calls().size() >= count);
        return NativeLog.calls().get(count - 1);
    }

    @Test
    public void eachClientHasItsOwnVoiceId() {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < 1000; i++) {
            // 1000 engines created in a row must all get different ids.
            ids.add(new TalkRayEngine(game).myUserId);
        }
        assertEquals(1000, ids.size());
    }

    @Test
    public void voiceMessageGoesToTheServerAndComesBack() throws Exception {
        TalkRayEngine engine = engine();
        File clip = new File(voiceDir, "clip.amr");
        // A small clip whose bytes must come back unchanged after upload and download.
        byte[] voice = {'#', '!', 'A', 'M', 'R', 10, 1, 2, 3, 4};
        Files.write(clip.toPath(), voice);

        engine.uploadfile(clip.getPath());
        Matcher up = UPLOAD.matcher(heard(2));
        assertTrue(up.matches());
        assertEquals(clip.getPath(), up.group(1));
        // The address is opaque: it only has to be non-empty and usable for the download below.
        assertTrue(up.group(2).length() > 0);
        assertEquals("true", up.group(3));

        File back = new File(voiceDir, "back.amr");
        engine.downloadfile(up.group(2), back.getPath());
        assertEquals("onDownload(\"" + back.getPath() + "\", true)", heard(3));
        // The downloaded file must match the uploaded bytes exactly.
        assertArrayEquals(voice, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void missingFileAndUnknownAddressEndInFailure() {
        TalkRayEngine engine = engine();
        String missing = new File(voiceDir, "never-recorded.amr").getPath();
        engine.uploadfile(missing);
        // A missing file is still reported through onUpload, with an empty address and false.
        assertEquals("onUpload(\"" + missing + "\", \"\", false)", heard(2));

        String target = new File(voiceDir, "lost.amr").getPath();
        engine.downloadfile("arcvoice://beijing/fox-app/never-uploaded.amr", target);
        assertEquals("onDownload(\"" + target + "\", false)", heard(3));
        // A failed download must leave no file at the target.
        assertFalse(new File(target).exists());
    }

    @Test
    public void registeringWithoutIdOrKeyFailsAndInitFalseIsHeardOnce() {
        TalkRayEngine engine = new TalkRayEngine(game);
        engine.init("", "fox-key", "", 0, voiceDir.getPath());
        engine.init("fox-app", "", "", 0, voiceDir.getPath());
        // Waits for three calls, then idles 300 ms so that any extra call can arrive before the
        // exact list check: the two failed inits give one onInit(false) but an onError each.
        heard(3);
        GameHarness.idle(300);
        assertEquals(Arrays.asList("onInit(false)", "onError(\"ifly error\")", "onError(\"ifly error\")"),
                NativeLog.calls());
    }
}
