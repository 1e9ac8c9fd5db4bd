/*
 * Pairs a command's names, class name and description with its `CommandParameters`, and writes or
 * reads them all as one binary record. Strings go through `writeUTF`, which rejects strings longer
 * than 65535 encoded bytes.
 */
package com.github.prirezo.command.framework.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public class CommandWrapper {
    private final String[] names;
    private final String description;
    private final String className;
    private final CommandParameters commandParameters;

    /**
     * Every argument is checked for null, so a directly built wrapper never holds null fields.
     */
    public CommandWrapper(String[] names, String className, String description, CommandParameters params) {
        this.names = Objects.requireNonNull(names, "names is null");
        this.className = Objects.requireNonNull(className, "className is null");
        this.description = Objects.requireNonNull(description, "description is null");
        this.commandParameters = Objects.requireNonNull(params, "params is null");
    }

    public CommandWrapper(DataInput in) throws IOException {
        // Fields are read in the exact order `writeTo` writes them: name count, names, class name,
        // description, then parameters.
        names = new String[in.readInt()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = in.readUTF();
        }
        className = in.readUTF();
        description = in.readUTF();
        // Consumes the rest of this record from the stream, so a following record starts right
        // after it.
        commandParameters = new CommandParameters(in);
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(names.length);
        for (String name : names) {
            out.writeUTF(name);
        }
        out.writeUTF(className);
        out.writeUTF(description);
        commandParameters.writeTo(out);
    }

    public String[] getNames() {
        return names;
    }

    public String getDescription() {
        return description;
    }

    public String getClassName() {
        return className;
    }

    public CommandParameters getParameters() {
        return commandParameters;
    }
}
