package com.github.prirezo.command.framework;

import com.github.prirezo.command.framework.stuff.Command;
import com.github.prirezo.command.framework.stuff.ConsoleIO;
import com.github.prirezo.command.framework.util.Result;
import com.github.prirezo.command.framework.util.cmd.CommandParameters;
import com.github.prirezo.command.framework.util.cmd.CommandWrapper;
import com.github.prirezo.command.framework.util.key.IntKey;
import com.github.prirezo.command.framework.util.key.StringKey;
import com.github.prirezo.command.framework.util.param.Flag;
import com.github.prirezo.command.framework.util.param.Option;
import com.github.prirezo.command.framework.util.param.Parameter;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class designed for parsing parameter values for commands and running them.
 * {@link CommandRunner} is used by {@link CommandFramework} to run the command requested on the command line.
 */
class CommandRunner {

    private static final Logger LOGGER = Logger.getLogger(CommandRunner.class.getName());

    private static final String ERROR_ON_PARSING = "error on parsing parameters:";
    private static final String ERROR_ON_CHECKING = "error on checking parameters:";
    private static final String ERROR_ON_EXECUTING = "failed to execute command:";

    private final ConsoleIO consoleIO;

    /** Command that will be parsed and run. */
    private final Command command;

    /**
     * Instantiates the command for given wrapper.
     * @throws IllegalStateException if command cannot be instantiated.
     */
    CommandRunner(CommandWrapper wrapper) {
        // The console is read when the runner is built, so the framework must already be
        // initialized.
        consoleIO = CommandFramework.getConsoleIO();

        command = CommandFramework.commandFromWrapper(wrapper);
    }

    /**
     * Shows errors from given `result` instance, if there are any. Consists of three steps:
     * <ol>
     *     <li>Logs `msg` followed by all errors
     *     <li>Prints `msg` and the error on one line if there is a single error, otherwise prints `msg` and
     *     the list of errors
     *     <li>Prints ending blank line using {@link ConsoleIO#newLine()}
     * </ol>
     * @param msg Message describing error type.
     */
    private void showErrors(String msg, Result result) {
        final List<String> errors = result.getErrors();
        // With no errors, nothing is logged or printed, not even the blank line.
        if (errors.size() == 0) return;

        LOGGER.info(() -> String.format("%s [%s]", msg, String.join("; ", result.getErrors())));

        if (errors.size() == 1) { // one error
            consoleIO.printLine(msg + " " + errors.get(0));
        } else { // multiple errors
            consoleIO.printLine(msg);
            consoleIO.printList(result.getErrors());
        }

        consoleIO.newLine();
    }

    /**
     * Checks given value class and passes the parsed `value` to `intConsumer` or `stringConsumer`.
     * Errors are written into `result`.
     */
    private void parse(Class clazz, String value, String name, Consumer<Integer> intConsumer,
                       Consumer<String> stringConsumer, Result result) {
        // Value classes are compared by identity, and only int and String are supported. For
        // example, "12" sets 12, while "1.5" records a NumberFormatException as an error.
        if (clazz == IntKey.VALUE_CLASS) {
            try {
                // Exceptions from the setter are reported as parse failures too. Parsing goes on,
                // so every error is collected.
                intConsumer.accept(Integer.parseInt(value));
            } catch (Exception e) {
                result.addError("failed to parse " + name + ": " + e.toString());
            }
        } else if (clazz == StringKey.VALUE_CLASS) {
            try {
                stringConsumer.accept(value);
            } catch (Exception e) {
                result.addError("failed to parse " + name + ": " + e.toString());
            }
        } else {
            result.addError("failed to parse " + name + ": unsupported type " + clazz.getName());
        }
    }

    /** Pass-through to {@link #parse(Class, String, String, Consumer, Consumer, Result)}. */
    private void parseParam(Parameter param, String value, Result result) {
        parse(param.valueClass(), value, "parameter '" + param.getName() + "'",
                param::setValue, param::setValue, result);
    }

    /** Pass-through to {@link #parse(Class, String, String, Consumer, Consumer, Result)}. */
    private void parseOption(Option option, String name, String value, Result result) {
        parse(option.valueClass(), value, "option '" + name + "'",
                option::setValue, option::setValue, result);
    }

    /**
     * Parses command-line arguments into command {@link #command} parameters. If parser encounters errors,
     * it writes them into given `result` instance. Error messages produced by this method are of either forms:
     * <ul>
     *     <li>"failed to parse X: Y",
     *     <li>"argument for option 'Y' is missing",
     *     <li>"no flags or options found for 'Y'",
     *     <li>"required parameter 'Y' is missing",
     * </ul>
     * where X is either "parameter 'Y'" or "option 'Y'", Y is some command-line argument.
     */
    private void parseArgs(List<String> args, Result result) {
        // Arguments are consumed in order: required positionals, then optional positionals, then
        // flags and options.
        Iterator<String> iterator = args.iterator();
        final CommandParameters params = command.getParameters();

        // parse required parameters
        for (Parameter param : params.getRequiredParameters()) {
            if (iterator.hasNext()) {
                final String arg = iterator.next();

                LOGGER.finer("parsing required parameter '" + param.getName() + "', value = '" + arg + "'");

                parseParam(param, arg, result);
            } else {
                // Once arguments run out, every remaining required parameter gets its own error.
                // The optional loop then returns at once.
                result.addError("required parameter '" + param.getName() + "' is missing");
            }
        }

        String arg = null;
        // parse optional parameters
        for (Parameter param : params.getOptionalParameters()) {
            // With no arguments left, flag and option parsing is skipped entirely.
            if (!iterator.hasNext()) return;

            arg = iterator.next();

            // A token that names a flag or option ends the positionals and stays in arg, so the
            // loop below handles it first. For example, with optional parameters a and b and args
            // "x -v", a gets "x", "-v" is parsed as a flag, and b stays unset.
            if (params.getOption(arg) != null || params.getFlag(arg) != null) break;

            LOGGER.finer("parsing optional parameter '" + param.getName()
                            + "', value = '" + arg + "'");

            parseParam(param, arg, result);

            // Clearing arg marks the token as consumed. Any extra positional token then reaches
            // the loop below and is reported as unknown.
            arg = null;
        }

        // parse optional flags / options
        while (arg != null || iterator.hasNext()) {
            // An empty slot is filled with the next token and the loop repeats to process it.
            if (arg == null) {
                arg = iterator.next();

                continue;
            }

            final Flag flag = params.getFlag(arg);
            if (flag != null) {
                LOGGER.finer("parsed flag '" + arg + "'");

                flag.set();
            } else {
                final Option option = params.getOption(arg);
                if (option != null) {
                    // An option always takes the next token as its value, even one that names a
                    // flag. For example, "-o -v" gives the option the value "-v".
                    if (iterator.hasNext()) {
                        final String value = iterator.next();

                        LOGGER.finer("parsing option '" + arg + "', value = '" + value + "'");

                        parseOption(option, arg, value, result);
                    } else {
                        result.addError("argument for option '" + arg + "' is missing");
                    }
                } else {
                    result.addError("no flags or options found for '" + arg + "'");
                }
            }

            arg = null;
        }
    }

    /**
     * Parses command line arguments and runs command {@link #command}. Consists of following steps:
     * <ol>
     *     <li>{@link #parseArgs(List, Result)}
     *     <li>{@link Command#checkParameters(Result)}
     *     <li>{@link Command#execute(Result)}
     * </ol>
     * Each step is performed only if the previous ones ended without errors. If exception occurs in step 2 or 3,
     * it is logged and added to the errors. Errors are shown after the failed step.
     */
    void run(List<String> args) {
        final Result result = new Result();

        // Parsing is not wrapped in a try, so exceptions from it reach CommandFramework.run.
        CommandFramework.runAndLog("parsed command line arguments", () -> parseArgs(args, result));

        if (!result.isOk()) {
            showErrors(ERROR_ON_PARSING, result);

            return;
        }

        try {
            // The same Result is shared by every step, but a step only runs while it holds no
            // errors. So the errors shown always come from the step that failed.
            CommandFramework.runAndLog("checked command parameters", () -> command.checkParameters(result));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "unhandled exception from 'Command.checkParameters()'", e);

            result.addError("exception occurred: " + e.toString());
        }
        if (!result.isOk()) {
            showErrors(ERROR_ON_CHECKING, result);

            return;
        }

        try {
            CommandFramework.runAndLog("executed command", () -> command.execute(result));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "unhandled exception from 'Command.execute()'", e);

            result.addError("exception occurred: " + e.toString());
        }
        if (!result.isOk()) {
            showErrors(ERROR_ON_EXECUTING, result);
        }
    }
}
