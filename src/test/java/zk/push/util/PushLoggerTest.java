/*
 * The file is pre-filled with exactly 2 MB of zeros. The first write is still appended, so
 * rotation only happens once the file is past the limit, not when it reaches it. The second write
 * finds the file past 2 MB and moves it, with the first line, to .1. The new file then holds only
 * the second line: a timestamp of digits, colons, spaces and dashes, a colon, the text, and CRLF.
 */
package zk.push.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** PushLogger's file: lines are appended until it is past 2 MB, then it moves to .1 and starts anew. */
@RunWith(RobolectricTestRunner.class)
public class PushLoggerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Configuring with a null directory after each test keeps later writes out of the
        // temporary folder, which JUnit deletes.
        PushLogger.configure(true, null);
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void fileRotatesPastTwoMegabytes() throws Exception {
        String dir = folder.getRoot().getPath() + "/";
        File log = new File(dir + "zkpushLog.txt");
        File old = new File(dir + "zkpushLog.txt.1");
        PushLogger.configure(true, dir);
        // Exactly 2,097,152 bytes: the boundary case that must not rotate yet.
        Files.write(log.toPath(), new byte[2 * 1024 * 1024]);

        PushLogger.write("first");
        assertFalse(old.exists());
        assertTrue(text(log).endsWith(":first\r\n"));

        PushLogger.write("second");
        assertTrue(text(old).endsWith(":first\r\n"));
        // The whole new file must match one line, proving the rotation started it empty.
        assertTrue(text(log).matches("[0-9: -]+:second\r\n"));
    }
}
