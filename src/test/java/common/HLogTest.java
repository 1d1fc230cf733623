/*
 * Checks that HLog appends info, warning and error lines, but not debug ones, to a log file in the
 * app's external files directory, each line headed by a timestamp and the tag.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HLogTest {

    @Test
    public void infoWarnAndErrorLinesAreAppendedToTheAppLogFile() throws Exception {
        // Mounting external storage lets getExternalFilesDir return a directory; the prewritten
        // "old" line shows that entries are appended rather than replacing the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Path log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "entrance_guard11.log").toPath();
        Files.write(log, "old\n".getBytes());

        HLog.i("Tag", "info");
        HLog.d("Tag", "debug");
        HLog.w("Tag", "warn");
        HLog.e("Tag", "error");
        List<String> lines = Files.readAllLines(log);
        // Polls up to 100 times at 50 ms intervals, about 5 s in all, until four lines are
        // present, so entries written after the calls return are still seen.
        for (int i = 0; i < 100 && lines.size() < 4; i++) {
            Thread.sleep(50);
            lines = Files.readAllLines(log);
        }
        String head = "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+ Tag: ";
        assertEquals(4, lines.size());
        assertEquals("old", lines.get(0));
        assertTrue(lines.get(1).matches(head + "info"));
        assertTrue(lines.get(2).matches(head + "warn"));
        assertTrue(lines.get(3).matches(head + "error"));
    }
}
