/*
 * Writes log records to a file, creating missing parent directories first, accepting every level,
 * and flushing after each record.
 */
package com.github.prirezo.command.framework;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class FixedFileHandler extends StreamHandler {
    private static OutputStream getOutput(File file) throws FileNotFoundException {
        File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            throw new FileNotFoundException("directory '" + parent.getAbsolutePath()
                    + "' does not exist and cannot be created");
        }

        // FileOutputStream truncates an existing file, so each run starts its log afresh.
        return new FileOutputStream(file);
    }

    public FixedFileHandler(File file, Formatter formatter) throws FileNotFoundException {
        super(getOutput(file), formatter);

        // Accepting all levels and records leaves the choice of what reaches the file to the
        // logger's own level, such as the framework logger's configured level.
        setLevel(Level.ALL);
        setFilter(r -> true);
    }

    // flush after every record so the file is always up to date
    @Override
    public synchronized void publish(LogRecord record) {
        super.publish(record);
        super.flush();
    }
}
