/*
 * Holds the declared inputs of one command. Positional parameters are split by whether they are
 * required, and options and flags are indexed by every name they answer to. The add methods only
 * store entries and check nothing for clashes, and the getters return the live collections.
 */
package com.github.prirezo.command.framework.util.cmd;

import com.github.prirezo.command.framework.util.param.Flag;
import com.github.prirezo.command.framework.util.param.Option;
import com.github.prirezo.command.framework.util.param.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Framework-specific class. Contains all parameters of a command. Can be
 * regarded as "command parameters descriptor".
 */
public final class CommandParameters {
    /**
     * Both lists keep the order in which parameters were added.
     */
    private final List<Parameter> requiredParameters;
    private final List<Parameter> optionalParameters;

    private final Map<String, Option> optionMap;
    private final Map<String, Flag> flagMap;

    {
        requiredParameters = new ArrayList<>();
        optionalParameters = new ArrayList<>();

        optionMap = new HashMap<>();
        flagMap = new HashMap<>();
    }

    public void addParameter(Parameter parameter) {
        if (parameter.isRequired()) {
            requiredParameters.add(parameter);
        } else {
            optionalParameters.add(parameter);
        }
    }

    /**
     * An option named {"-o", "--out"} is stored twice, once under each name. A name already
     * present is overwritten.
     */
    public void addOption(Option option) {
        for (String name : option.getNames()) {
            optionMap.put(name, option);
        }
    }

    public void addFlag(Flag flag) {
        for (String name : flag.getNames()) {
            flagMap.put(name, flag);
        }
    }

    /**
     * Returns null when no option has that name; the same holds for getFlag.
     */
    public Option getOption(String name) {
        return optionMap.get(name);
    }

    public Flag getFlag(String name) {
        return flagMap.get(name);
    }

    public List<Parameter> getRequiredParameters() {
        return requiredParameters;
    }

    public List<Parameter> getOptionalParameters() {
        return optionalParameters;
    }

    public Map<String, Option> getOptionMap() {
        return optionMap;
    }

    public Map<String, Flag> getFlagMap() {
        return flagMap;
    }
}
