/*
 * Holds a command's declared positional parameters and named options, and resolves their values by
 * name. Parameters are split into required and optional lists by their flag, while each option is
 * keyed once per alias in a map. `writeTo` and the `DataInput` constructor use one binary layout:
 * a parameter count, the parameters, an option count, then the options. Values set on parameters
 * or option arguments are not part of that layout.
 */
package com.github.prirezo.command.framework.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CommandParameters {

    /**
     * Each list keeps insertion order; `addParameter` chooses the list from the parameter's
     * required flag.
     */
    private final List<Parameter> requiredParameters, optionalParameters;

    /**
     * An option with several names is stored once under each name, so the values may repeat the
     * same `Option` instance.
     */
    private final Map<String, Option> optionsMap;

    public CommandParameters() {
        requiredParameters = new ArrayList<>();
        optionalParameters = new ArrayList<>();
        optionsMap = new HashMap<>();
    }

    /**
     * The parameter lists are the same instances as in `other`, so adding a parameter to either
     * object changes both; only the option map starts out new and empty.
     */
    private CommandParameters(CommandParameters other) {
        requiredParameters = other.requiredParameters;
        optionalParameters = other.optionalParameters;
        optionsMap = new HashMap<>();
    }

    /**
     * Reads exactly what `writeTo` writes; parameters pass through `addParameter` again, which
     * restores the required/optional split.
     */
    CommandParameters(DataInput in) throws IOException {
        this();
        int paramCount = in.readInt();
        for (int i = 0; i < paramCount; ++i) {
            addParameter(new Parameter(in));
        }
        int optionCount = in.readInt();
        for (int i = 0; i < optionCount; ++i) {
            addOption(new Option(in));
        }
    }

    /**
     * Returns the first parameter with a matching name, and is empty both when no name matches and
     * when that parameter's value was never set.
     */
    private static Optional<String> findValueOf(String name, List<Parameter> parameters) {
        for (Parameter parameter : parameters) {
            if (parameter.getName()
                    .equals(name)) {
                return Optional.ofNullable(parameter.getValue());
            }
        }
        return Optional.empty();
    }

    void writeTo(DataOutput out) throws IOException {
        // One combined count is written, with required parameters first; the reader splits them
        // again by each parameter's flag.
        out.writeInt(requiredParameters.size() + optionalParameters.size());
        for (Parameter parameter : requiredParameters) {
            parameter.writeTo(out);
        }
        for (Parameter parameter : optionalParameters) {
            parameter.writeTo(out);
        }
        // The set removes the alias duplicates, so each option is written once; its order follows
        // `HashSet` iteration, not insertion order.
        Collection<Option> options = getOptions();
        out.writeInt(options.size());
        for (Option option : options) {
            option.writeTo(out);
        }
    }

    public void addParameter(Parameter parameter) {
        if (parameter.isRequired()) {
            requiredParameters.add(parameter);
        } else {
            optionalParameters.add(parameter);
        }
    }

    public void addOption(Option option) {
        for (String name : option.getNames()) {
            // A later option sharing a name replaces the earlier mapping for that name only.
            optionsMap.put(name, option);
        }
    }

    public String getRequiredParameter(String name) {
        // Throws when the name is unknown or when its value is still null.
        return findValueOf(name, requiredParameters).orElseThrow(() -> new IllegalArgumentException("required parameter not found: " + name));
    }

    public Optional<String> getOptionalParameter(String name) {
        return findValueOf(name, optionalParameters);
    }

    public Optional<String[]> getOption(String names) {
        // Aliases are split on "/" and tried in order, for example "v/verbose" checks "v" first;
        // the result holds one entry per argument, null for any argument not yet set.
        for (String name : names.split("/")) {
            Option option = optionsMap.get(name);
            if (option != null) {
                return Optional.of(Option.Argument.toStringArray(option.getArguments(), Option.Argument::getValue));
            }
        }
        return Optional.empty();
    }

    public List<Parameter> getRequiredParameters() {
        return requiredParameters;
    }

    public List<Parameter> getOptionalParameters() {
        return optionalParameters;
    }

    public Set<Option> getOptions() {
        // Builds a new set on each call, so changing it does not affect the map.
        return new HashSet<>(optionsMap.values());
    }

    public CommandParameters shallowCopyWithoutOptions() {
        return new CommandParameters(this);
    }

    public Map<String, Option> getOptionsMap() {
        return optionsMap;
    }
}
