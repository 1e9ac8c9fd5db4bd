/*
 * Describes a named command option with aliases, ordered arguments and a description. Each
 * argument carries a mutable value that starts out null. The binary form holds names, argument
 * names and the description, but no argument values.
 */
package com.github.prirezo.command.framework.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.function.Function;

public class Option {

    private final String[] names;
    private final Argument[] arguments;
    private final String description;

    /**
     * Each argument name becomes an `Argument` with a null value; the `names` array is stored as
     * passed.
     */
    public Option(String[] names, String[] argumentNames, String description) {
        this.names = names;
        this.arguments = new Argument[argumentNames.length];
        this.description = description;
        for (int i = 0; i < arguments.length; ++i) {
            this.arguments[i] = new Argument(argumentNames[i]);
        }
    }

    /**
     * The layout is: name count, names, argument count, argument names, description.
     */
    Option(DataInput in) throws IOException {
        names = new String[in.readInt()];
        for (int i = 0; i < this.names.length; ++i) {
            names[i] = in.readUTF();
        }
        arguments = new Argument[in.readInt()];
        for (int i = 0; i < this.arguments.length; ++i) {
            arguments[i] = new Argument(in.readUTF());
        }
        this.description = in.readUTF();
    }

    void writeTo(DataOutput out) throws IOException {
        out.writeInt(names.length);
        for (String name : names) {
            out.writeUTF(name);
        }
        out.writeInt(arguments.length);
        for (Argument argument : arguments) {
            // Only the argument name is written, so values are lost and come back as null when
            // read.
            out.writeUTF(argument.name);
        }
        out.writeUTF(description);
    }

    public String[] getNames() {
        return names;
    }

    public Argument[] getArguments() {
        return arguments;
    }

    public String getDescription() {
        return description;
    }

    /**
     * An argument can be created only by `Option`; its value stays null until `setValue` is
     * called.
     */
    public static class Argument {
        private final String name;
        private String value;

        private Argument(String name) {
            this.name = name;
            this.value = null;
        }

        /**
         * Applies the function to each element in order, for example with `getValue` on two
         * arguments where only the first is set, it yields {value, null}.
         */
        public static String[] toStringArray(Argument[] arguments, Function<Argument, String> toStringFunction) {
            String[] strings = new String[arguments.length];
            for (int i = 0; i < strings.length; ++i) {
                strings[i] = toStringFunction.apply(arguments[i]);
            }
            return strings;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
