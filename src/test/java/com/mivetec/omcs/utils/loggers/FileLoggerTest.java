/*
 * Checks FileLogger against real files in a temporary folder: timestamped lines, error traces, the
 * enabled switch, rotation to a numbered file at a size cap, recovery when rotation is blocked,
 * and rejection of a zero cap. Each test logs through one logger and then reads the whole file
 * back as UTF-8 to match its text.
 */
package com.mivetec.omcs.utils.loggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writesTimedLinesAndErrorsOnlyWhileEnabled() throws Exception {
        // The "logs" folder does not exist yet, so the first write has to create it.
        File file = new File(folder.getRoot(), "logs/app.txt");
        FileLogger logger = new FileLogger(file.getPath());

        logger.logWithTime("first");
        logger.setEnabled(false);
        logger.logWithTime("hidden");
        logger.setEnabled(true);
        logger.logError(new IllegalStateException("broken"));

        String text = read(file);
        // The first line must be a yyyy-MM-dd HH:mm:ss time, " : ", the text and a newline; (?s)
        // lets the trailing .* run over the lines that follow.
        assertTrue(text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d : first\n.*"));
        assertFalse(text.contains("hidden"));
        assertTrue(text.contains("java.lang.IllegalStateException: broken"));
        // A frame naming this test class must appear, so the stack trace is written and not only
        // the exception's message.
        assertTrue(text.contains("at com.mivetec.omcs.utils.loggers.FileLoggerTest"));
    }

    @Test
    public void rotatesToANumberedFileAtMaxLength() throws Exception {
        File file = new File(folder.getRoot(), "app.txt");
        FileLogger logger = new FileLogger(file.getPath());
        // With a 10-byte cap, "one" plus its timestamp already fills app.txt, so "two" goes to
        // app_1.txt beside it.
        logger.setMaxLength(10);

        logger.logWithTime("one");
        logger.logWithTime("two");

        assertTrue(read(file).contains("one"));
        assertFalse(read(file).contains("two"));
        assertTrue(read(new File(folder.getRoot(), "app_1.txt")).contains("two"));
    }

    @Test
    public void aFailedRotationKeepsWritingToTheFullFile() throws Exception {
        File file = folder.newFile("app.txt");
        try (RandomAccessFile full = new RandomAccessFile(file, "rw")) {
            // The file starts at exactly the 1 MB cap set below, so the very first write asks for
            // rotation.
            full.setLength(1 << 20);
        }
        // A folder called app_1.txt makes rotation impossible; the logger must then append "kept"
        // to the full file instead of dropping it.
        File blocked = folder.newFolder("app_1.txt");
        FileLogger logger = new FileLogger(file.getPath());
        logger.setMaxLength(1 << 20);

        logger.logWithTime("kept");
        assertTrue(read(file).endsWith(" : kept\n"));

        // With the folder gone, the next write rotates as usual and lands in app_1.txt.
        blocked.delete();
        logger.logWithTime("next");
        assertTrue(read(new File(folder.getRoot(), "app_1.txt")).endsWith(" : next\n"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAMaxLengthOfZero() {
        new FileLogger(new File(folder.getRoot(), "app.txt").getPath()).setMaxLength(0);
    }
}
