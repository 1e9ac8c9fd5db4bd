/*
 * Supplies the settings the command framework runs with. A subclass must name the application and
 * give a factory that builds an ExternalConfig from a ConfigHandler. It may override the other
 * hooks, which return defaults such as an XML config handler, console I/O, a string-distance
 * algorithm, logging levels, a file log formatter and a data directory derived from the
 * application name.
 */
package com.github.prirezo.command.framework;

import com.github.prirezo.command.framework.predefined.DamerauLevenshteinDistance;
import com.github.prirezo.command.framework.predefined.DefaultConsoleIO;
import com.github.prirezo.command.framework.predefined.HelpCommand;
import com.github.prirezo.command.framework.predefined.SimpleXmlConfigHandler;
import com.github.prirezo.command.framework.stuff.Command;
import com.github.prirezo.command.framework.stuff.ConfigHandler;
import com.github.prirezo.command.framework.stuff.ConsoleIO;
import com.github.prirezo.command.framework.stuff.StringDistanceAlgorithm;
import com.github.prirezo.command.framework.util.cmd.CommandWrapper;

import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.XMLFormatter;

public abstract class FrameworkConfig {

    /**
     * Resource name shared with CommandProcessor, which writes the command list under this name in
     * the CommandFramework package.
     */
    public static final String COMMAND_INFO_FILE_NAME = "commands.bin";

    protected abstract String appName();

    protected abstract Function<ConfigHandler, ExternalConfig> externalConfigConstructor();

    protected ConfigHandler configHandler() {
        return new SimpleXmlConfigHandler();
    }

    /**
     * Each call builds a new array, so a caller that changes it affects no later call.
     */
    public String[] configCommandGetOptionNames() {
        return new String[] {
                "--get", "-g",
        };
    }

    public String[] configCommandSaveFlagNames() {
        return new String[] {
                "--save", "-s"
        };
    }

    public String[] configCommandEditFlagNames() {
        return new String[] {
                "--edit", "-e",
        };
    }

    protected StringDistanceAlgorithm stringDistanceAlgorithm() {
        return new DamerauLevenshteinDistance();
    }

    /**
     * Maps a length to half of it, rounded down by the shift: 7 gives 3, and 1 gives 0.
     */
    protected IntUnaryOperator maxSimilarStringDistance() {
        return length -> length >> 1;
    }

    protected ConsoleIO consoleIO() {
        return new DefaultConsoleIO();
    }

    /**
     * Joins the user.home property and appName with the platform separator: home /home/u and name
     * tool give /home/u/tool. The directory is not created here.
     */
    protected File dataDirectory() {
        final String homePath = System.getProperty("user.home");
        final String dirPath = appName();

        return new File(homePath + File.separator + dirPath);
    }

    protected BiConsumer<CommandWrapper, Command> showDetailedInformation() {
        return HelpCommand::showInfoAbout;
    }

    protected Level loggingLevel() {
        return Level.FINE;
    }

    protected Formatter fileLogFormatter() {
        return new XMLFormatter();
    }

    protected Level consoleLoggingLevel() {
        return Level.WARNING;
    }

}
