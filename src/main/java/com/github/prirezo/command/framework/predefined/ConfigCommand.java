/*
 * Implements the "config" command. With no option or flag it shows its own help; otherwise it
 * prints one configuration key, saves the configuration file, opens that file in an editor, or
 * does several of these. getWrapper must run before any instance is built, because it stores the
 * names from FrameworkConfig in static fields and the instance field initializers read those
 * fields. checkParameters records whether anything was given, and execute then runs get, save and
 * edit in that order. Save and edit share the saved field, so one instance writes the file at most
 * once.
 */
package com.github.prirezo.command.framework.predefined;

import com.github.prirezo.command.framework.CommandFramework;
import com.github.prirezo.command.framework.FrameworkConfig;
import com.github.prirezo.command.framework.stuff.Command;
import com.github.prirezo.command.framework.util.Result;
import com.github.prirezo.command.framework.util.cmd.CommandWrapper;
import com.github.prirezo.command.framework.util.key.Key;
import com.github.prirezo.command.framework.util.key.ListKey;
import com.github.prirezo.command.framework.util.param.Flag;
import com.github.prirezo.command.framework.util.param.Option;

import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigCommand extends Command {
    private static final Logger LOGGER = Logger.getLogger(ConfigCommand.class.getName());

    /**
     * Created on the first getWrapper call and reused after that, so later calls ignore their
     * config argument and the names from the first config stay in force.
     */
    private static CommandWrapper wrapper;

    private static String[] getKeyNames;
    private static String[] saveConfigNames;
    private static String[] editConfigNames;

    public static CommandWrapper getWrapper(FrameworkConfig config) {
        if (wrapper == null) {
            getKeyNames = config.configCommandGetOptionNames();
            saveConfigNames = config.configCommandSaveFlagNames();
            editConfigNames = config.configCommandEditFlagNames();

            wrapper = new CommandWrapper(new String[]{"config"}, ConfigCommand.class.getName(), "interacts with configuration");
        }

        return wrapper;
    }

    /**
     * Set by checkParameters. It stays false when neither the get option nor either flag is
     * supplied, and execute then shows the help text instead.
     */
    private boolean hasOptions = false;

    /**
     * Shared by save and edit, so passing both flags writes the file only once; in that case edit
     * does not print the "config saved" message.
     */
    private boolean saved = false;

    @Override
    public void checkParameters(Result result) {
        if (getOption.isPresent() || saveFlag.isSet() || editFlag.isSet()) {
            hasOptions = true;
        }
    }

    /**
     * These initializers run when the instance is constructed and read the static name arrays, so
     * getWrapper must have filled those arrays first.
     */
    private Option<String> getOption = stringOption(getKeyNames, "get config key by name (in format 'section.key')", "section.key");
    private Flag saveFlag = flag(saveConfigNames, "rewrite and save config to file");
    private Flag editFlag = flag(editConfigNames, "open config file in text editor");

    /**
     * Splits arg only at its first dot, so "a.b.c" gives section "a" and name "b.c". An arg with
     * no dot is looked up with the empty-string section.
     */
    private void get(String arg, Result result) {
        String section = "";
        String name;

        int indexOfFirstDot = arg.indexOf('.');

        if (indexOfFirstDot < 0) {
            name = arg;
        } else {
            section = arg.substring(0, indexOfFirstDot);
            name = arg.substring(indexOfFirstDot + 1);
        }

        LOGGER.fine(String.format("section = '%s', name = '%s'", section, name));

        // ".x" still reaches the lookup, with an empty section, while "x." gives an empty name and
        // is added to result as an error.
        if (name.isEmpty()) {
            result.addError("key name is empty");
        } else {
            Optional<Key> optional = CommandFramework.getExternalConfig().getConfigHandler().getKey(section, name);

            if (optional.isPresent()) {
                Key key = optional.get();

                // A list key is printed as a header line followed by a numbered list, and an empty
                // list gets a single marker line. Every other key is printed as "arg = value"
                // using its toString.
                if (key.valueClass() == List.class) {
                    List<String> list = ((ListKey) key).value();

                    if (list.isEmpty()) {
                        consoleIO.printLine(arg + ": <empty list>");
                    } else {
                        consoleIO.printLine(arg + ":");
                        consoleIO.printList(list);
                    }
                } else {
                    consoleIO.printLine(arg + " = " + key.value().toString());
                }
            } else {
                // A missing key is only printed to the console; nothing is added to result.
                consoleIO.printLine("key \"" + arg + "\" not found");
            }
        }
    }

    private void save() {
        if (!saved) {
            CommandFramework.saveExternalConfig();
            saved = true;
            consoleIO.printLine("config saved to " + CommandFramework.getConfigFile().getAbsolutePath());
        }
    }

    /**
     * Saves first so the editor shows the current in-memory configuration, then starts an external
     * program chosen by the prefix of os.name. The started process is not waited on.
     */
    private void edit() {
        if (!saved) {
            CommandFramework.saveExternalConfig();
            saved = true;
        }

        String path = CommandFramework.getConfigFile().getAbsolutePath();

        LOGGER.finer("opening config file");

        try {
            Runtime runtime = Runtime.getRuntime();
            String os = System.getProperty("os.name");

            if (os.startsWith("Windows")) {
                // On Windows a single command string goes through cmd's start with an empty title
                // argument, so the path is wrapped in quotes. The other branches pass the path as
                // its own array element.
                runtime.exec("cmd /c start \"\" \"" + path + "\"");
            } else if (os.startsWith("Linux")) {
                runtime.exec(new String[] {"edit", path});
            } else if (os.startsWith("Mac")) {
                runtime.exec(new String[] {"open", path});
            } else {
                LOGGER.warning("unsupported OS: '" + os + "'");
                consoleIO.printLine("cannot open file on this OS (file path: '" + path + "')");
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "failed to open config file", e);
            consoleIO.printLine("failed to open config file");
        }
    }

    @Override
    public void execute(Result result) {
        if (!hasOptions) {
            CommandFramework.showDetailedInformation(wrapper, this);
        } else {
            // Each requested action runs on its own, so for example get plus save prints the key
            // and then writes the file.
            getOption.ifPresent(s -> get(s, result));

            if (saveFlag.isSet()) {
                save();
            }
            if (editFlag.isSet()) {
                edit();
            }
        }
    }
}
