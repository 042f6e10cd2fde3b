/*
 * Keeps a rolling diagnostic log that survives restarts. The constructor reloads earlier lines
 * from the file, then each log call formats a line, echoes it to Logger at the matching level, and
 * appends it to the in-memory list. The list and the unwritten counter are shared by the
 * synchronized methods. Every write replaces the whole file with the current list.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The diagnostic event log: one line per event (time, level, category, source, message), kept in
 * memory up to MAX_ENTRIES and written to a file in the app's files folder every WRITE_EVERY
 * events, or at once by forceWrite(). Every event is also echoed to Logger.
 */
public class EventLogger {
    private static final String FILE_NAME = "event_log.txt";
    private static final int MAX_ENTRIES = 500;
    /**
     * Example: with unwritten at 0, the 20th log call writes the file and sets it back to 0.
     */
    private static final int WRITE_EVERY = 20;

    private final File file;
    /**
     * Oldest entry first. Both log and read trim from the front, so there are never more than
     * MAX_ENTRIES entries.
     */
    private final LinkedList<String> entries = new LinkedList<>();
    /**
     * Events logged since the last successful write. It starts at 0 even when read restored lines,
     * since those are already in the file.
     */
    private int unwritten;
    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside the synchronized log.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public EventLogger(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
        // Runs before any log call, so restored lines come before the new ones.
        read();
    }

    public void logDebugOther(String source, String message) {
        log("D", "OTHER", source, message);
    }

    public void logDebugConfig(String source, String message) {
        log("D", "CONFIG", source, message);
    }

    public void logDebugContent(String source, String message) {
        log("D", "CONTENT", source, message);
    }

    public void logDebugAnalytics(String source, String message) {
        log("D", "ANALYTICS", source, message);
    }

    public void logDebugPush(String source, String message) {
        log("D", "PUSH", source, message);
    }

    public void logDebugWeather(String source, String message) {
        log("D", "WEATHER", source, message);
    }

    public void logWarningOther(String source, String message) {
        log("W", "OTHER", source, message);
    }

    public void logWarningConfig(String source, String message) {
        log("W", "CONFIG", source, message);
    }

    public void logWarningContent(String source, String message) {
        log("W", "CONTENT", source, message);
    }

    public void logWarningAnalytics(String source, String message) {
        log("W", "ANALYTICS", source, message);
    }

    public void logWarningPush(String source, String message) {
        log("W", "PUSH", source, message);
    }

    public void logWarningPaywall(String source, String message) {
        log("W", "PAYWALL", source, message);
    }

    public void logErrorOther(String source, String message) {
        log("E", "OTHER", source, message);
    }

    public void logErrorContent(String source, String message) {
        log("E", "CONTENT", source, message);
    }

    /**
     * Writes the entries not yet written to the file now.
     */
    public synchronized void forceWrite() {
        write();
    }

    /**
     * The kept entries, oldest first, one formatted line each.
     */
    public synchronized List<String> getEntries() {
        // Returns a copy, so callers can iterate it without holding the lock while logging goes
        // on.
        return new ArrayList<>(entries);
    }

    private synchronized void log(String level, String category, String source, String message) {
        // Example shape: "<time> W/PUSH MySource: text".
        String line = dateFormat.format(new Date()) + " " + level + "/" + category + " " + source + ": " + message;
        if ("E".equals(level)) {
            Logger.logError(line);
        } else if ("W".equals(level)) {
            Logger.logWarning(line);
        } else {
            Logger.logDebug(line);
        }

        // Newlines become spaces so each event stays one line in the file, and read restores it as
        // one entry. Logger still gets the text with its newlines.
        entries.add(line.replace('\n', ' '));
        while (entries.size() > MAX_ENTRIES) {
            entries.removeFirst();
        }
        unwritten++;
        // Uses >= rather than ==, so a failed write is tried again on every later call.
        if (unwritten >= WRITE_EVERY) {
            write();
        }
    }

    private void read() {
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                entries.add(line);
                // A file longer than MAX_ENTRIES keeps only its last lines.
                if (entries.size() > MAX_ENTRIES) {
                    entries.removeFirst();
                }
            }
        } catch (IOException e) {
            Logger.logWarning("EventLogger - cannot read " + file, e);
        }
    }

    private void write() {
        // FileOutputStream without append truncates the file. All kept entries are rewritten, so
        // the file mirrors the list.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            for (String entry : entries) {
                writer.write(entry);
                writer.write('\n');
            }
            // Reached only when every entry was written. After an IOException, unwritten keeps its
            // count.
            unwritten = 0;
        } catch (IOException e) {
            Logger.logWarning("EventLogger - cannot write " + file, e);
        }
    }
}
