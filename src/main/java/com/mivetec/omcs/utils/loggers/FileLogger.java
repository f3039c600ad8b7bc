package com.mivetec.omcs.utils.loggers;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends timestamped lines to one file. Once that file reaches maxLength, it switches to a
 * numbered file in the same directory.
 */
public class FileLogger implements ILogger {

    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private String filePath = "";
    private Boolean enabled = true;
    private long maxLength = Long.MAX_VALUE;

    private FileWriter writer;

    File logFile;

    private Object lock = new Object();

    /**
     * Initialize.
     *
     * @param _filePath The filepath of log file.
     */
    public FileLogger(String _filePath) {
        try {
            filePath = _filePath;
            logFile = new File(filePath);
            Boolean newFile = false;
            // An existing file is kept. Only a missing file, and its missing parent directories,
            // is created here.
            if (!logFile.exists()) {
                File path = new File(logFile.getParent());
                if (!path.exists()) {
                    path.mkdirs();
                }

                newFile = logFile.createNewFile();
            }
            // An existing file is appended to. A file just created is opened from the start, which
            // is empty anyway.
            this.writer = new FileWriter(logFile, !newFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write log with date time.
     */
    @Override
    public void logWithTime(String msg) {
        writeLine(dateFormat.format(new Date()) + " : " + msg + "\n");
    }

    @Override
    public void logError(Exception ee) {
        // The whole stack trace goes out as one timestamped entry.
        logWithTime(Log.getStackTraceString(ee));
    }

    /**
     * Set if the logger is enabled.
     */
    @Override
    public void setEnabled(Boolean _enabled) {
        this.enabled = _enabled;
    }

    @Override
    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Set max file length of a log file.If exceed the max file length,it will create a log
     * file with suffix.
     */
    public void setMaxLength(long _maxLength) {
        // Must be positive. The default of Long.MAX_VALUE means rotation never triggers.
        if (_maxLength <= 0) {
            throw new IllegalArgumentException("MaxLength must greater than 0.");
        }

        this.maxLength = _maxLength;
    }

    private void writeLine(String msg) {
        if (!enabled) {
            return;
        }

        if (this.writer == null) {
            return;
        }

        // The lock keeps rotation and the write together, so one line never spans two files.
        synchronized (lock) {
            try {
                // The size is checked before writing, so a file can pass maxLength by at most one
                // message.
                rotateFile();
                this.writer.write(msg);
                this.writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With maxLength 1000 and a full "app.txt", writing continues in "app_1.txt". A numbered file
     * that exists but is below maxLength is reused and appended to.
     */
    private void rotateFile() {
        File fullFile = this.logFile;
        try {
            if (this.logFile.length() < this.maxLength) {
                return;
            }

            String fileName = FileLogger.getFileName(filePath);
            String dir = FileLogger.getFileDirectory(filePath);

            // Only the last dot splits off the extension: "a.b.log" becomes "a.b_1.log". A name
            // with no dot gets no extension.
            int pos = fileName.lastIndexOf('.');
            String extendName = null;
            String pureName = fileName;
            if (pos >= 0) {
                extendName = fileName.substring(pos + 1);
                pureName = fileName.substring(0, pos);
            }

            String newPath = null;
            // Suffixes 1 to 999 are tried in order. The first file that is missing or below
            // maxLength is used.
            for (int i = 1; i < 1000; i++) {
                String newName = pureName + "_" + String.valueOf(i);
                if (extendName != null) {
                    newName += "." + extendName;
                }

                newPath = dir + "/" + newName;
                File f = new File(newPath);
                if (!f.exists()) {
                    f.createNewFile();
                    this.logFile = f;
                    break;
                }

                if (f.length() < this.maxLength) {
                    f.createNewFile();
                    this.logFile = f;
                    break;
                }
            }

            // The full file's writer is closed only once the next one is open. If that fails,
            // writing goes on in the full file and the next line tries the rotation again.
            FileWriter nextWriter = new FileWriter(this.logFile, true);
            this.writer.close();
            this.writer = nextWriter;

            // filePath now points at the current file, so the next rotation builds names from it:
            // "app_1.txt" leads to "app_1_1.txt".
            this.filePath = newPath;
        } catch (Exception e) {
            e.printStackTrace();
            this.logFile = fullFile;
        }
    }

    private void closeWriter() {
        if (this.writer != null) {
            try {
                this.writer.close();
                this.writer = null;
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.closeWriter();
        super.finalize();
    }

    /**
     * get file name by filepath
     * @param filePath filepath
     * @return file name
     */
    public static String getFileName(String filePath) {
        return getFileName(filePath, true);
    }

    /**
     * get file name by filepath
     * @param filePath filepath
     * @param containSuffix Whether to return the suffix, true returns file name with suffix, false returns it without
     */
    public static String getFileName(String filePath, boolean containSuffix) {
        // Only '/' counts as a separator. A path without one is returned whole.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        if (containSuffix) {
            return fileName;
        } else {
            // With containSuffix false the name must contain a dot, otherwise substring throws.
            return fileName.substring(0, fileName.lastIndexOf("."));
        }
    }

    /**
     * Keeps the trailing separator: "/a/b/c.log" gives "/a/b/". A path without a separator is
     * returned unchanged.
     */
    public static String getFileDirectory(String filePath) {
        if (filePath.contains(String.valueOf(File.separatorChar))) {
            return filePath.substring(0, filePath.lastIndexOf(File.separatorChar) + 1);
        }

        return filePath;
    }
}
