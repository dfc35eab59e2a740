package jeus.connector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jeus.util.file.FileUtils;
import jeus.util.JeusOutputStreamWriter;

/**
 * Helper class to help manipulate a roll over file.
 * <p/>
 * The date part of a roll over file has the form
 * <ul>
 * <li>[YYYYMMDD]</li>
 * </ul>
 *
 */
public final class RollOverFileWriter extends Writer {

    /**
     * Produces the date suffix, e.g. filename "pool" with extension "log" gives
     * "pool_yyyyMMdd.log".
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    private static final Calendar CALENDAR = Calendar.getInstance();

    private final String filename;

    private final String extension;

    private final int bufSize;

    private final boolean append;

    /**
     * A value of zero or less disables roll over; one fixed file is then opened in the
     * constructor.
     */
    private final int validDay;

    private Writer writer;

    /**
     * This starts at 0, so when roll over is enabled the first write always opens a file.
     */
    private long expireTime;

    public RollOverFileWriter(String filename, String extension, boolean append, int bufSize, int validDay) throws IOException {
        if (filename == null || filename.trim().length() == 0) {
            throw new IOException("Invalid filename: " + filename);
        } else {
            this.filename = filename.trim();
        }

        // A blank extension becomes null, so no trailing dot is appended.
        if (extension == null || extension.trim().length() == 0) {
            this.extension = null;
        } else {
            this.extension = extension.trim();
        }
        this.append = append;
        // A non-positive buffer size is clamped to 1.
        if (bufSize > 0) {
            this.bufSize = bufSize;
        } else {
            this.bufSize = 1;
        }
        this.validDay = validDay;

        if (isRollOverEnabled() == false) {
            // The time argument is unused here, because no date part is added when roll over is
            // disabled.
            FileOutputStream fos = new FileOutputStream(calculateFile(0), this.append);

            this.writer = new JeusOutputStreamWriter(fos, this.bufSize);
        }
    }

    /**
     * Writes a portion of an array of characters.
     *
     * @param cbuf The array of characters
     * @param off  Offset from which to start writing characters
     * @param len  Number of characters to write
     * @throws IOException If an I/O error occurs
     */
    public void write(char[] cbuf, int off, int len) throws IOException {
        // Roll over is checked only on write; flush and close never open a new file.
        if (isRollOverEnabled()) {
            checkAndRollOver(System.currentTimeMillis());
        }

        synchronized (this) {
            writer.write(cbuf, off, len);
        }
    }

    /**
     * Checks expire time and roll over the current log file if the appender is valid.
     *
     * @param currentTime current time based on milliseconds
     */
    private void checkAndRollOver(long currentTime) throws IOException {
        if (currentTime >= expireTime) {
            // double-check against possibility of execution from another thread.
            synchronized (this) {
                if (currentTime >= expireTime) {
                    if (writer != null) {
                        // The old file is flushed and closed before the next one is opened.
                        writer.flush();
                        writer.close();
                    }

                    FileOutputStream fos = new FileOutputStream(calculateFile(currentTime), append);

                    writer = new JeusOutputStreamWriter(fos, bufSize);
                    expireTime = calculateExpireTime(currentTime);
                }
            }
        }
    }

    /**
     * Returns a{@link File} constructed by {@link #filename}, current time, and {@link #extension}, for instance 'filename_YYYYMMDD.extension'.
     *
     * @param currentTime current time based on milliseconds
     * @return {@link File} instance
     */
    private File calculateFile(long currentTime) {
        StringBuffer buf = new StringBuffer(filename);
        if (isRollOverEnabled()) {
            buf.append("_");
            synchronized (SIMPLE_DATE_FORMAT) {
                buf.append(SIMPLE_DATE_FORMAT.format(new Date(currentTime)));
            }
        }

        if (extension != null) {
            buf.append(".").append(extension);
        }

        File file = new File(buf.toString());

        // Missing parent directories are created before the file is opened.
        if (file.exists() == false) {
            FileUtils.makeFilePath(file);
        }

        return file;
    }

    /**
     * Calculates the expiration date based on a given time and {@link #validDay}. Expired time is normalized. (HH:mm:ss = 00:00:00)
     */
    private long calculateExpireTime(long currentTime) {
        synchronized (CALENDAR) {
            CALENDAR.setTimeInMillis(currentTime);

            int year = CALENDAR.get(Calendar.YEAR);
            int month = CALENDAR.get(Calendar.MONTH);
            int date = CALENDAR.get(Calendar.DATE);

            // Clearing the time fields makes the result local midnight. E.g. 14:30 with validDay 1
            // gives 00:00 the next day; with validDay 7, 00:00 seven days later.
            CALENDAR.clear();
            CALENDAR.set(year, month, date);
            CALENDAR.add(Calendar.DATE, validDay);

            return CALENDAR.getTime().getTime();
        }
    }

    /**
     * This is just delegated to {@link Writer#flush()}.
     *
     * @throws IOException If an I/O error occurs
     */
    public void flush() throws IOException {
        if (writer != null) {
            writer.flush();
        }
    }

    /**
     * This is just delegated to {@link Writer#close()}.
     *
     * @throws IOException If an I/O error occurs
     */
    public void close() throws IOException {
        if (writer != null) {
            writer.flush();
            writer.close();
            writer = null;
        }
    }

    /**
     * Does the same as close, for a writer that was never closed.
     */
    public void finalize() throws Throwable {
        if (writer != null) {
            writer.flush();
            writer.close();
            writer = null;
        }

        super.finalize();
    }

    private boolean isRollOverEnabled() {
        return (validDay > 0);
    }
}
