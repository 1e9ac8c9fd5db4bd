/*
 * Implements the "help" command. With no argument it prints a table of every registered command's
 * names and description. With a command name it asks CommandFramework to show that command's
 * details and reports the name as not found when that call returns false. showInfoAbout builds the
 * detailed view: a usage line, then separate tables of parameters, flags and options. All of these
 * go through printTable, which lines up columns and prints the rows as a numbered list.
 */
package com.github.prirezo.command.framework.predefined;

import com.github.prirezo.command.framework.CommandFramework;
import com.github.prirezo.command.framework.stuff.Command;
import com.github.prirezo.command.framework.stuff.ConsoleIO;
import com.github.prirezo.command.framework.util.Result;
import com.github.prirezo.command.framework.util.cmd.CommandWrapper;
import com.github.prirezo.command.framework.util.param.Flag;
import com.github.prirezo.command.framework.util.param.Option;
import com.github.prirezo.command.framework.util.param.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Command that shows info about other commands.
 */
public class HelpCommand extends Command {
    public static final CommandWrapper WRAPPER = new CommandWrapper(
            new String[] {"help"},
            HelpCommand.class.getName(),
            "shows information about other commands");

    private static final Logger LOGGER = Logger.getLogger(HelpCommand.class.getName());

    private static final String NAMES_SEPARATOR = ", ";

    /**
     * Turns each element into a row of strings and pads every column to its widest entry using
     * left-aligned "%-Ns" specs joined by four spaces. The rows are then printed as a numbered
     * list under msg followed by a blank line. The array must be non-empty, because the column
     * count is read from the first row, and every row must have that many columns.
     */
    private static <T> void printTable(String msg, T[] array, Function<T, String[]> toColumns) {
        String[][] table = Arrays.stream(array)
                .map(toColumns)
                .toArray(String[][]::new);

        int[] longest = new int[table[0].length];

        for (String[] row : table) {
            for (int i = 0; i < row.length; ++i) {
                longest[i] = Math.max(longest[i], row[i].length());
            }
        }

        // For rows {"help", …} and {"config", …} the first spec is "%-6s". The last column is
        // padded as well, so rows can carry trailing spaces.
        StringBuilder templateBuilder = new StringBuilder("%-").append(longest[0]).append('s');

        for (int i = 1; i < longest.length; ++i) {
            templateBuilder.append("    %-").append(longest[i]).append('s');
        }

        String template = templateBuilder.toString();

        LOGGER.finest("longest = " + Arrays.toString(longest));
        LOGGER.fine("template = \"" + template + "\"");

        List<String> rows = Arrays.stream(table)
                .map(row -> String.format(template, (Object[]) row))
                .collect(Collectors.toList());

        ConsoleIO consoleIO = CommandFramework.getConsoleIO();

        consoleIO.printLine(msg + ":");
        consoleIO.printList(rows);
        consoleIO.newLine();
    }

    private static void showAllCommands() {
        // Each row is one command: its names joined with ", " and its description.
        printTable("list of all available commands", CommandFramework.getAllWrappers(),
                w -> new String[] {String.join(NAMES_SEPARATOR, w.getNames()), w.getDescription()});
    }

    /**
     * Shows info about specified command.
     *
     * @param wrapper wrapper of command.
     * @param command command.
     */
    public static void showInfoAbout(CommandWrapper wrapper, Command command) {
        ConsoleIO consoleIO = CommandFramework.getConsoleIO();

        List<Parameter> requiredParameters = command.getParameters().getRequiredParameters();
        List<Parameter> optionalParameters = command.getParameters().getOptionalParameters();

        // distinct keeps each option only once even if the map holds it under more than one key.
        // Sorting by the first name makes the order independent of the map's iteration order.
        List<Option> options = command.getParameters().getOptionMap().values().stream()
                .distinct()
                .sorted(Comparator.comparing(o -> o.getNames()[0]))
                .collect(Collectors.toList());

        List<Flag> flags = command.getParameters().getFlagMap().values().stream()
                .distinct()
                .sorted(Comparator.comparing(o -> o.getNames()[0]))
                .collect(Collectors.toList());

        // Example: a command named "config" with no parameters but with both options and flags
        // gives "Usage: config [flags and options]".
        StringBuilder usageBuilder = new StringBuilder("Usage: ").append(String.join("/", wrapper.getNames()));

        requiredParameters.forEach(p -> usageBuilder.append(" <").append(p.getName()).append(">"));
        optionalParameters.forEach(p -> usageBuilder.append(" [").append(p.getName()).append("]"));

        if (options.size() > 0 && flags.size() > 0) {
            usageBuilder.append(" [flags and options]");
        } else if (flags.size() > 0) {
            usageBuilder.append(" [flags]");
        } else if (options.size() > 0) {
            usageBuilder.append(" [options]");
        }

        consoleIO.printLine(usageBuilder.toString());
        consoleIO.newLine();

        // Required and optional parameters share one table, with the required ones first and in
        // the same order as on the usage line. The middle column is the lower-cased simple name of
        // the value class.
        if (requiredParameters.size() > 0 || optionalParameters.size() > 0) {
            List<Parameter> params = new ArrayList<>();

            params.addAll(requiredParameters);
            params.addAll(optionalParameters);

            printTable("Parameters", params.toArray(new Parameter[0]),
                    p -> new String[] {p.getName(), p.valueClass().getSimpleName().toLowerCase(), p.getDescription()});
        }

        if (flags.size() > 0) {
            printTable("Flags", flags.toArray(new Flag[0]),
                    f -> new String[] {String.join(NAMES_SEPARATOR, f.getNames()), f.getDescription()});
        }

        // The option table's second column shows the argument placeholder in angle brackets, e.g.
        // "<section.key>".
        if (options.size() > 0) {
            printTable("Options", options.toArray(new Option[0]),
                    o -> new String[] {
                            String.join(NAMES_SEPARATOR, o.getNames()),
                            "<" + o.getArgName() + ">",
                            o.valueClass().getSimpleName().toLowerCase(),
                            o.getDescription()
                    });
        }
    }

    private Parameter<String> nameParam = optionalStringParam("command", "command to show detailed information about");

    @Override
    public void execute(Result result) {
        if (nameParam.isPresent()) {
            String commandName = nameParam.getValue();

            // showDetailedInformation reports through its return value whether the name matched a
            // command, and false leads to the not-found message.
            if (!CommandFramework.showDetailedInformation(commandName)) {
                CommandFramework.showNotFound(nameParam.getValue());
            }
        } else {
            showAllCommands();
        }
    }
}
