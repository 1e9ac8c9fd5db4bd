/*
 * Reads and writes the console through System.in and System.out. print puts two spaces in front of
 * all output, printList numbers its items with right-aligned indexes, and all input is read one
 * line at a time from a single Scanner.
 */
package com.github.prirezo.command.framework.predefined;

import com.github.prirezo.command.framework.stuff.ConsoleIO;

import java.util.Collection;
import java.util.Scanner;

/**
 * Default command framework implementation for interactions with user
 * that uses {@link System#in} and {@link System#out}.
 */
public class DefaultConsoleIO extends ConsoleIO {
    private static final String MAIN_INDENTATION = "  ";
    private static final String LIST_INDENTATION = MAIN_INDENTATION;

    private final Scanner scanner = new Scanner(System.in);

    @Override
    public void print(String str) {
        System.out.print(MAIN_INDENTATION + str);
    }

    @Override
    public void newLine() {
        System.out.println();
    }

    @Override
    public void printList(Collection<String> lines) {
        int indexLength = 0;

        // Counts the decimal digits of the item count. With 12 items the width is 2, the template
        // becomes "  %2d. %s", and the lines run from " 1." to "12.". An empty collection prints
        // nothing.
        for (int x = lines.size(); x > 0; x /= 10) {
            ++indexLength;
        }

        String template = LIST_INDENTATION + String.format("%%%dd. %%s", indexLength);

        int index = 0;
        for (String str : lines) {
            printLine(String.format(template, ++index, str));
        }
    }

    @Override
    public String readInput(String message) {
        print(message + ": ");
        return scanner.nextLine();
    }

    @Override
    public boolean confirm(String message) {
        print(message + " ('q' to abort): ");
        // Only a line equal to "q", in either case, aborts. The line is not trimmed, so "q "
        // counts as confirmation.
        return !scanner.nextLine().equalsIgnoreCase("q");
    }
}
