/*
 * Describes a command by its names, implementing class name and description. It serializes itself
 * through DataOutput in a fixed layout: the name count as an int, then each name, the class name
 * and the description as modified-UTF strings. The DataInput constructor reads the same layout, so
 * the two must change together.
 */
package com.github.prirezo.command.framework.util.cmd;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public class CommandWrapper {

    private final String[] names;
    private final String description;
    private final String className;

    public CommandWrapper(String[] names, String className, String description) {
        this.names = Objects.requireNonNull(names, "names is null");
        this.className = Objects.requireNonNull(className, "className is null");
        this.description = Objects.requireNonNull(description, "description is null");
    }

    /**
     * No null checks are made here, because the values come straight from the stream. A negative
     * count throws NegativeArraySizeException.
     */
    public CommandWrapper(DataInput in) throws IOException {
        names = new String[in.readInt()];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
        }
        className = in.readUTF();
        description = in.readUTF();
    }

    @SuppressWarnings("WeakerAccess")
    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(names.length);
        for (String name : names) {
            out.writeUTF(name);
        }
        out.writeUTF(className);
        out.writeUTF(description);
    }

    /**
     * Returns the internal array, so changes made by callers are seen by this wrapper.
     */
    public String[] getNames() {
        return names;
    }

    public String getDescription() {
        return description;
    }

    public String getClassName() {
        return className;
    }
}
