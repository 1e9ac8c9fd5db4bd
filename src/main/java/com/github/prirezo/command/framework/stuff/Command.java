/*
 * Base class for commands. Each instance owns one CommandParameters descriptor and a ConsoleIO
 * obtained from CommandFramework when the instance is created. Subclasses fill the descriptor by
 * calling the protected parameter, option and flag builders. Each builder wraps a name, a
 * description and, except for flags, a typed key holding the default value into a Parameter,
 * Option or Flag. It registers that object in the descriptor and returns it so the subclass can
 * keep a handle. Other code reads the descriptor through getParameters and passes parsed input as
 * a Result to checkParameters and execute.
 */
package com.github.prirezo.command.framework.stuff;

import com.github.prirezo.command.framework.CommandFramework;
import com.github.prirezo.command.framework.util.Result;
import com.github.prirezo.command.framework.util.cmd.CommandParameters;
import com.github.prirezo.command.framework.util.key.IntKey;
import com.github.prirezo.command.framework.util.key.StringKey;
import com.github.prirezo.command.framework.util.param.Flag;
import com.github.prirezo.command.framework.util.param.Option;
import com.github.prirezo.command.framework.util.param.Parameter;

/**
 * Subclass of this class to create your own command!
 */
public abstract class Command {
    protected final ConsoleIO consoleIO;
    private final CommandParameters parameters;

    {
        // This runs inside Command's own constructor, before any subclass field initializer or
        // constructor body, so subclasses can register parameters from either.
        consoleIO = CommandFramework.getConsoleIO();
        parameters = new CommandParameters();
    }

    /**
     * Perform operation with provided parameters.
     * @param result Result of parsing parameters.
     */
    public abstract void execute(Result result);

    /**
     * Check given parameters for errors.
     * @implNote Does nothing by default.
     * @param result Result of parsing parameters.
     */
    public void checkParameters(Result result) {}

    /**
     * Shared by the int builders. The IntKey holds the default, or null when there is none, and
     * addParameter files the result into the required or optional list according to req.
     */
    private Parameter<Integer> intParam(String name, String desc, boolean req, Integer value) {
        Parameter<Integer> param = new Parameter<>(name, desc, req, new IntKey(value));
        parameters.addParameter(param);
        return param;
    }

    private Parameter<String> stringParam(String name, String desc, boolean req, String value) {
        Parameter<String> param = new Parameter<>(name, desc, req, new StringKey(value));
        parameters.addParameter(param);
        return param;
    }

    /**
     * Required, so there is no default and the key starts as null.
     */
    protected final Parameter<Integer> requiredIntParam(String name, String description) {
        return intParam(name, description, true, null);
    }

    protected final Parameter<Integer> optionalIntParam(String name, String description) {
        return intParam(name, description, false, null);
    }

    /**
     * Same as the two-argument form, but the key starts with defaultValue, for example 5 for a
     * page size the user leaves out.
     */
    protected final Parameter<Integer> optionalIntParam(String name, String description, Integer defaultValue) {
        return intParam(name, description, false, defaultValue);
    }

    protected final Parameter<String> requiredStringParam(String name, String description) {
        return stringParam(name, description, true, null);
    }

    protected final Parameter<String> optionalStringParam(String name, String description) {
        return stringParam(name, description, false, null);
    }

    protected final Parameter<String> optionalStringParam(String name, String description, String defaultValue) {
        return stringParam(name, description, false, defaultValue);
    }

    /**
     * The option is registered under each of its names, so a later option using the same name
     * replaces this one in the lookup map.
     */
    protected final Option<Integer> intOption(String[] names, String description, String argName, Integer value) {
        Option<Integer> option = new Option<>(names, description, argName, new IntKey(value));
        parameters.addOption(option);
        return option;
    }

    /**
     * This option has no default, so its IntKey holds null.
     */
    protected final Option<Integer> intOption(String[] names, String description, String argName) {
        return intOption(names, description, argName, null);
    }

    protected final Option<String> stringOption(String[] names, String description, String argName, String value) {
        Option<String> option = new Option<>(names, description, argName, new StringKey(value));
        parameters.addOption(option);
        return option;
    }

    protected final Option<String> stringOption(String[] names, String description, String argName) {
        return stringOption(names, description, argName, null);
    }

    /**
     * A flag carries no key, only its names and a description, and each name maps to this flag.
     */
    protected final Flag flag(String[] names, String description) {
        Flag flag = new Flag(names, description);
        parameters.addFlag(flag);
        return flag;
    }

    /**
     * Returns the live descriptor, not a copy, so changes made through it affect this command.
     */
    public final CommandParameters getParameters() {
        return parameters;
    }
}
