package com.github.prirezo.command.framework.stuff;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Subclass of this class to provide console input and output. Part of the API.
 */
@SuppressWarnings("unused")
public abstract class ConsoleIO {
    /**
     * Print a given string.
     * @param string String to print.
     */
    public abstract void print(String string);

    /**
     * Print a given string followed by a new line.
     * @param string String to print.
     */
    public final void printLine(String string) {
        // Uses the platform line separator, for example "\r\n" on Windows.
        print(string + System.lineSeparator());
    }

    /**
     * Print a new line.
     */
    public abstract void newLine();

    /**
     * Print a list of strings in a convenient manner.
     * @param list Strings to print.
     * @see #printList(String[])
     */
    public abstract void printList(Collection<String> list);

    /**
     * Print array of strings in a convenient manner
     * @param array Strings to print.
     * @see #printList(Collection)
     */
    public final void printList(String[] array) {
        // Arrays.asList wraps the array without copying it.
        printList(Arrays.asList(array));
    }

    /**
     * Read an input line.
     * @param prompt Prompt for the {@code Command} to give the User.
     * @return The line read.
     * @see #confirm(String)
     */
    public abstract String readInput(String prompt);

    /**
     * Ask the User to confirm an operation.
     * @param question The question to print.
     * @return True if the User confirmed.
     */
    public abstract boolean confirm(String question);

    /**
     * @param level Minimum level the Handler will publish.
     * @return New {@code Handler} with this {@code ConsoleIO} and a given logging level.
     */
    public final Handler createHandler(Level level) {
        return new Handler(this, level);
    }

    private static class ConsoleFormatter extends Formatter {
        private static String formatLevel(LogRecord record) {
            Level level = record.getLevel();
            return level.getName() + ':';
        }

        private static String formatThrown(LogRecord record) {
            return '(' + record.getThrown().toString() + ')';
        }

        @Override
        public String format(LogRecord record) {
            // Produces "LEVEL: message" plus " (throwable)" when present, e.g. "WARNING: failed
            // (java.io.IOException: x)". No newline is added; publish adds one.
            var builder = new StringBuilder()
                    .append(formatLevel(record))
                    .append(' ')
                    .append(formatMessage(record));

            if (record.getThrown() != null) {
                builder.append(' ').append(formatThrown(record));
            }

            return builder.toString();
        }
    }

    @SuppressWarnings("NullableProblems")
    public static class Handler extends java.util.logging.Handler {
        private final ConsoleIO consoleIO;

        /**
         * Private, so instances come only from createHandler.
         */
        private Handler(ConsoleIO consoleIO, Level level) {
            this.consoleIO = consoleIO;

            setLevel(level);
            setFormatter(new ConsoleFormatter());
        }

        @Override
        public void publish(LogRecord record) {
            // Null records are ignored. isLoggable applies the level and any filter.
            if (record != null && isLoggable(record)) {
                consoleIO.printLine(getFormatter().format(record));
            }
        }

        /**
         * Output goes straight to ConsoleIO, so there is nothing to flush or close.
         */
        @Override
        public void flush() {}

        @Override
        public void close() {}
    }
}
