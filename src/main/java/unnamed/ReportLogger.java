/*
 * Appends report log entries to report.log in the log directory and moves them into report.log1
 * for upload. writeLog creates the instance on first use, which opens report.log in append mode,
 * and each entry is written with a newline and flushed. Once more than 60K characters have been
 * counted, the stream is closed and the application's initEvents is called. Entries are then
 * dropped until rotateLogs calls openLog again. rotateLogs moves the current file into
 * report.log1, sendLog uploads report.log1, and deleteSentLog removes it.
 */
package unnamed;

import com.wellatro.financing.HipuApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReportLogger {
    private static final String TAG = ReportLogger.class.getName();

    private static ReportLogger instance = null;

    File logFile = null;

    long bytesWritten = 0;

    BufferedOutputStream writer = null;

    boolean verbose = false;

    private ReportLogger() {
        openLog();
    }

    /**
     * Closes the writer first so that report.log is not held open while it moves. If report.log1
     * does not exist, the current file is renamed to it. Otherwise the current file is renamed to
     * tmplog, appended to the end of report.log1, and deleted, so unsent entries collect in one
     * file. The writer reopens on a fresh report.log right after the rename, before the copy.
     */
    public static void rotateLogs() {

        String dateDir = FileUtils.getLogDir();
        final String oldFilePath = dateDir + "/report.log1";
        final String currFilePath = dateDir + "/report.log";
        final String tempFilePath = dateDir + "/tmplog";
        File currFile = null;
        File oldFile = null;
        File tempFile = null;
        currFile = new File(currFilePath);
        oldFile = new File(oldFilePath);
        tempFile = new File(tempFilePath);

        if (instance != null) {
            try {
                instance.writer.close();
            } catch (Exception ex) {
            }
            instance.writer = null;
        }

        // change current log file name
        if (currFile.exists()) {
            if (!oldFile.exists()) {
                currFile.renameTo(oldFile);
                if (instance != null) {
                    instance.openLog();
                }
            } else {
                currFile.renameTo(tempFile);
                if (instance != null) {
                    instance.openLog();
                }

                BufferedOutputStream os = null;
                BufferedInputStream bi = null;
                try {
                    os = new BufferedOutputStream(new FileOutputStream(oldFile, true));
                    bi = new BufferedInputStream(new FileInputStream(tempFile));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // If either stream could not be opened, rotation stops here and tmplog stays in
                // place.
                if (os == null || bi == null) {
                    return;
                }
                byte[] data = new byte[4096];
                int b = 0;
                try {
                    while ((b = bi.read(data)) > 0) {
                        os.write(data, 0, b);
                    }
                    bi.close();
                    os.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                tempFile.delete();
            }
            Logger.info(TAG, "backup log file success");
        }

    }

    /**
     * Uploads report.log1 through a FileUploadEvent, with the given listener, only when the file
     * holds at least 10 bytes.
     */
    public static void sendLog(TaskListener listener) {
        String dateDir = FileUtils.getLogDir();

        String path = dateDir + "/report.log1";
        File file = new File(path);
        if (file.exists() && file.length() >= 10) {
            FileUploadEvent event = new FileUploadEvent(listener);
            event.setFilePath(path);
            event.dispatch();
            Logger.info(TAG, "going to send log file:" + path);

        }
    }

    public static void writeLog(final String log) {
        if (instance == null) {
            synchronized (ReportLogger.class) {
                instance = new ReportLogger();
            }
        }
        instance.writeEntry(log);
    }

    public static void deleteSentLog() {
        String dateDir = FileUtils.getLogDir();

        String path = dateDir + "/report.log1";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    private void writeEntry(final String log) {
        if (writer == null) {
            Logger.info(TAG, "output stream is null, write log failed");
            return;
        }

        if (verbose) {
            Logger.debug(TAG, "log:\n" + log);
        }

        try {
            writer.write(log.getBytes());
            writer.write("\n".getBytes());
            writer.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.info(TAG, "write log to file failed");
            return;
        }

        // bytesWritten grows by the entry's character count; the newline is not counted. Example:
        // from 61,000 counted, a 500-character entry reaches 61,500, which is above the 61,440
        // limit, so the log is closed.
        bytesWritten += log.length();
        if (bytesWritten > 1024 * 60) {// 60K
            closeLog();
        }
    }

    private void openLog() {
        String dateDir = FileUtils.getLogDir();
        final String filePath = dateDir + "/report.log";
        Logger.debug(TAG, "dateDir =" + dateDir);
        logFile = new File(filePath);
        if (!logFile.exists()) {
            try {
                // A failed create is only logged; opening the stream below can still create the
                // file.
                logFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.debug(TAG, "create log file failed");
            }
        }
        try {
            // Appends, so entries not yet rotated stay; bytesWritten starts from the file's length.
            writer = new BufferedOutputStream(new FileOutputStream(logFile, true));
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Logger.debug(TAG, "create log output stream failed");
        }
        bytesWritten = logFile.length();

    }

    /**
     * After closing, writer stays null, so writeEntry drops entries until openLog runs again.
     */
    private void closeLog() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Exception ex) {
        }
        writer = null;
        HipuApplication.getInstance().initEvents();
    }
}
