/*
 * Describes one positional command parameter: a name, a description, a required flag and a mutable
 * value. The factory methods reject null or empty names and descriptions. The binary form leaves
 * the value out.
 */
package com.github.prirezo.command.framework.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Parameter {
    private final String name;
    private final String description;
    private final boolean required;

    private String value;

    private Parameter(String name, String description, boolean required) {
        this.name = name;
        this.description = description;
        this.required = required;
        this.value = null;
    }

    /**
     * Reads the layout written by `writeTo` without the empty checks the factories apply; the
     * value starts null.
     */
    Parameter(DataInput in) throws IOException {
        name = in.readUTF();
        description = in.readUTF();
        required = in.readBoolean();
        value = null;
    }

    /**
     * A null string gives a `NullPointerException` and an empty one gives an
     * `IllegalArgumentException`, each naming the field.
     */
    private static void assertNotEmpty(String str, String name) {
        if (str == null) {
            throw new NullPointerException(name + " is null");
        }
        if (str.isEmpty()) {
            throw new IllegalArgumentException(name + " is empty");
        }
    }

    public static Parameter required(String name, String description) {
        assertNotEmpty(name, "name");
        assertNotEmpty(description, "description");
        return new Parameter(name, description, true);
    }

    public static Parameter optional(String name, String description) {
        assertNotEmpty(name, "name");
        assertNotEmpty(description, "description");
        return new Parameter(name, description, false);
    }

    /**
     * The value is not written, so a parameter read back always starts unset.
     */
    void writeTo(DataOutput out) throws IOException {
        out.writeUTF(name);
        out.writeUTF(description);
        out.writeBoolean(required);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * `CommandParameters.addParameter` uses this flag to choose which list receives the parameter.
     */
    boolean isRequired() {
        return required;
    }

    String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
