package com.github.prirezo.command.framework;

import com.github.prirezo.command.framework.predefined.ConfigCommand;
import com.github.prirezo.command.framework.predefined.HelpCommand;
import com.github.prirezo.command.framework.stuff.Command;
import com.github.prirezo.command.framework.stuff.ConfigHandler;
import com.github.prirezo.command.framework.stuff.ConsoleIO;
import com.github.prirezo.command.framework.stuff.StringDistanceAlgorithm;
import com.github.prirezo.command.framework.util.ShouldNeverHappen;
import com.github.prirezo.command.framework.util.cmd.CommandWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/** Class providing methods for easy use of command framework. */
public final class CommandFramework {
    private CommandFramework() {}

    private static final String GET_HELP = "use \"help\" command to get list of all available commands";
    private static final String NOT_FOUND_TEMPLATE = "command \"%s\" not found";
    private static final String SIMILAR_TEMPLATE = "perhaps you meant %s?";

    private static final Logger LOGGER = Logger.getLogger(CommandFramework.class.getName());

    /** List of known {@link CommandWrapper}s. */
    private static List<CommandWrapper> wrappers;

    /** String distance algorithm. */
    private static StringDistanceAlgorithm stringDistanceAlgorithm;

    /** String distance upper bound for commands to be similar to some other command. */
    private static IntUnaryOperator maxSimilarStringDistance;

    /** Console I/O instance. */
    private static ConsoleIO consoleIO;

    /** Data directory. */
    private static File dataDirectory;

    /** Related to 'help' command. */
    private static BiConsumer<CommandWrapper, Command> showDetailedInformation;

    private static ExternalConfig externalConfig;
    private static File configFile;

    /** Initializes the framework's Logger. */
    private static void initLogging(FrameworkConfig config) {
        final Logger globalLogger = Logger.getLogger("");
        final Logger frameworkLogger = Logger.getLogger(CommandFramework.class.getPackage().getName());

        // Resetting removes every handler from every logger, including the default console
        // handler. It must run before the handlers below are added, or it would remove them too.
        LogManager.getLogManager().reset();

        // add log handler that outputs to console
        globalLogger.addHandler(consoleIO.createHandler(config.consoleLoggingLevel()));

        // Framework records at or above this level reach framework.log and also pass up to the
        // root logger's handlers. So they appear in global.log and on the console as well.
        frameworkLogger.setLevel(config.loggingLevel());

        // add file log handlers
        try {
            // getDataFile relies on dataDirectory, which init sets before calling this method.
            final File global = getDataFile("logs", "global.log");
            final File framework = getDataFile("logs", "framework.log");

            globalLogger.addHandler(new FixedFileHandler(global, config.fileLogFormatter()));
            frameworkLogger.addHandler(new FixedFileHandler(framework, config.fileLogFormatter()));
        } catch (Exception e) {
            // A failure to open a log file only loses file logging. The console handler added
            // above stays, and init continues.
            LOGGER.log(Level.WARNING, "error on initializing logging", e);
        }
    }

    /** Initializes external config. */
    private static void initExternalConfig(FrameworkConfig config) {
        // Without a constructor, externalConfig stays null, no config file is read, and the
        // "config" command is not registered later.
        Function<ConfigHandler, ExternalConfig> constr = config.externalConfigConstructor();
        if (constr == null) {
            LOGGER.info("external config constructor is not provided");
            return;
        }

        final ConfigHandler configHandler = config.configHandler();
        if (configHandler == null) {
            LOGGER.warning("external config constructor is provided but ConfigHandler is not");
            return;
        }

        // The file name follows the handler's extension; for example, "json" gives "config.json"
        // in the data directory.
        final String configName = "config." + configHandler.extension();
        configFile = getDataFile(configName);

        runAndLog("parsed config", () -> {
            // A missing file is not an error. The instance is still constructed, so every key it
            // requests falls back to its default.
            if (configFile.exists()) {
                // try to parse the config
                try (InputStream in = new BufferedInputStream(new FileInputStream(configFile))) {
                    configHandler.parse(in);
                } catch (FileNotFoundException e) {
                    // This happens when the file exists but cannot be opened for reading; the
                    // config is still built from defaults.
                    LOGGER.log(Level.WARNING, "config file \"" + configName + "\" exists but not found", e);
                } catch (IOException e) {
                    // Any other read or parse failure leaves init and ends the run through the
                    // catch in run().
                    throw new RuntimeException(e);
                }
            }

            // create external config instance
            externalConfig = constr.apply(configHandler);
        });
    }

    /** Initializes the framework. */
    private static void init(FrameworkConfig config) {
        // save values from config to static fields
        stringDistanceAlgorithm = config.stringDistanceAlgorithm();
        maxSimilarStringDistance = config.maxSimilarStringDistance();
        // This must be set before initLogging, which builds the console log handler from it.
        consoleIO = config.consoleIO();
        // This must be set before initLogging and initExternalConfig, because both resolve files
        // through getDataFile.
        dataDirectory = config.dataDirectory();
        showDetailedInformation = config.showDetailedInformation();

        // initialize logging
        initLogging(config);

        // initialize external config
        initExternalConfig(config);

        // parse command wrappers
        runAndLog("parsed commands", () -> parseCommandWrappers(config));
    }

    /** Parses resource file containing binary data about all discovered commands. */
    private static void parseCommandWrappers(FrameworkConfig config) {
        // The relative name resolves against this class's package on the classpath.
        final InputStream inputStream = CommandFramework.class.getResourceAsStream(FrameworkConfig.COMMAND_INFO_FILE_NAME);
        if (inputStream == null) {
            LOGGER.log(Level.SEVERE, "command info file not found");
            // This ends the JVM at once; the catch blocks in run() never see it.
            System.exit(-1);
        }

        try (DataInputStream in = new DataInputStream(new BufferedInputStream(inputStream))) {
            // The stream holds an int record count, then that many records, each read by the
            // CommandWrapper constructor. Two extra slots are reserved for "help" and "config".
            final int count = in.readInt();
            wrappers = new ArrayList<>(count + 2);

            LOGGER.fine("wrappers count: " + count);
            for (int i = 0; i < count; i++) {
                // A truncated file raises EOFException, an IOException, and ends the process
                // below.
                wrappers.add(new CommandWrapper(in));
            }

            // add "help" command
            wrappers.add(0, HelpCommand.WRAPPER);

            // add "config" command
            if (externalConfig != null) wrappers.add(ConfigCommand.getWrapper(config));
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "failed to parse command info file", e);
            System.exit(-1);
        }
    }

    /** Returns all command wrappers found by this framework. */
    public static CommandWrapper[] getAllWrappers() {
        // This returns a new array, so callers cannot change the registered list through it.
        return wrappers.toArray(new CommandWrapper[0]);
    }

    /** Returns console I/O implementation. */
    public static ConsoleIO getConsoleIO() {
        return consoleIO;
    }

    public static ExternalConfig getExternalConfig() {
        return externalConfig;
    }

    public static File getConfigFile() {
        return configFile;
    }

    public static void saveExternalConfig() {
        // Without an external config there is nothing to write, and no file is touched.
        if (externalConfig == null) return;

        LOGGER.fine("saving config to " + configFile.getAbsolutePath());

        runAndLog("config saved", () -> {
            // Opening truncates any existing file. If save throws partway, the file is left with
            // partial content.
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(configFile))) {
                externalConfig.save(out);
            } catch (FileNotFoundException e) {
                LOGGER.log(Level.WARNING, "failed to open '" + configFile + "'", e);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "failed to save external config", e);
            }
        });
    }

    /**
     * Returns the file in the application's data directory with the specified path
     * relative to that directory.
     * @param pathSegments Path segments relative to the data directory. `pathSegments`
     *                     are joined with the system file separator.
     *
     * @throws NullPointerException if `pathSegments` or any of its elements is null.
     * @throws IllegalArgumentException if `pathSegments` or any of its elements is empty.
     * @throws IllegalStateException if directories for file cannot be created.
     */
    public static File getDataFile(String... pathSegments) {
        if (pathSegments == null) throw new NullPointerException("pathSegments is null");
        if (pathSegments.length == 0) throw new IllegalArgumentException("pathSegments is empty");
        for (int i = 0; i < pathSegments.length; i++) {
            final String segment = pathSegments[i];
            if (segment == null) throw new NullPointerException("pathSegments[" + i + "] is null");
            if (segment.isEmpty()) throw new IllegalArgumentException("pathSegments[" + i + "] is empty");
        }

        // For example, ("logs", "global.log") gives <dataDirectory>/logs/global.log. Only the
        // directories are created; the file itself is not.
        final File rtn = new File(dataDirectory, String.join(File.separator, pathSegments));
        final File parent = rtn.getParentFile();

        if (!parent.exists() && !parent.mkdirs()) {
            throw new IllegalStateException("failed to create directory: " + parent.getAbsolutePath());
        }

        LOGGER.finer("returning file: " + rtn.getAbsolutePath());

        return rtn;
    }

    /** Returns an optional containing wrapper having specified name. */
    public static Optional<CommandWrapper> getWrapperForName(String name) {
        // Names are scanned in list order, and the first match wins.
        for (CommandWrapper wrapper : wrappers) {
            for (String s : wrapper.getNames()) {
                if (s.equals(name)) {
                    LOGGER.log(Level.FINE, "command for \"{0}\" is {1}", new Object[]{name, wrapper.getClassName()});

                    return Optional.of(wrapper);
                }
            }
        }

        LOGGER.log(Level.FINE, "command for \"{0}\" not found", name);

        return Optional.empty();
    }

    /** Instantiates command instance for given wrapper instance.
     * @throws IllegalStateException if command cannot be instantiated for some reason. This exception may indicate some
     *                               *serious* problem in source code.
     */
    public static Command commandFromWrapper(CommandWrapper wrapper) {
        try {
            // A class that is not a Command fails in asSubclass. A class without an accessible
            // no-arg constructor fails in newInstance. Both end up wrapped as
            // IllegalStateException.
            final Class<? extends Command> commandClass = Class.forName(wrapper.getClassName()).asSubclass(Command.class);

            return commandClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows information about given command (and the command it self basically) in a nice human-readable form. */
    public static void showDetailedInformation(CommandWrapper wrapper, Command command) {
        showDetailedInformation.accept(wrapper, command);
    }

    /** Shows information about given command (and the command it self basically) in a nice human-readable form.
     * @return `true` if command was instantiated, `false` otherwise (on exception).
     */
    public static boolean showDetailedInformation(CommandWrapper wrapper) {
        try {
            // Only instantiation failures are mapped to false. Other exceptions from the consumer
            // propagate.
            showDetailedInformation.accept(wrapper, commandFromWrapper(wrapper));

            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Shows information about given command (and the command it self basically) in a nice human-readable form.
     * @return `true` if command wrapper was found, `false` if it was not found or an exception occurred.
     */
    public static boolean showDetailedInformation(Command command) {
        try {
            final String className = command.getClass().getName();
            // The wrapper is matched by exact class name. Any exception, including one from the
            // consumer, yields false.
            final Optional<CommandWrapper> optional = wrappers.stream().filter(w -> w.getClassName().equals(className)).findAny();

            if (!optional.isPresent()) return false;

            showDetailedInformation.accept(optional.get(), command);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Shows information about command with given name in a nice human-readable form.
     * @return `true` if command wrapper for given name was found and command was instantiated, false otherwise.
     */
    public static boolean showDetailedInformation(String commandName) {
        final Optional<CommandWrapper> optional = getWrapperForName(commandName);

        if (optional.isPresent()) return showDetailedInformation(optional.get());

        return false;
    }

    /**
     * Returns list of names of commands such that string distance between them and `name` is minimal
     * and does not exceed the configured maximum similar string distance.
     */
    private static List<String> getSimilarCommandNames(String name) {
        final List<String> similar = new ArrayList<>();
        // The bound comes from the configured operator applied to the name length. Names at
        // exactly the bound still count, because the equality branch adds them.
        int minDistance = maxSimilarStringDistance.applyAsInt(name.length());

        LOGGER.logp(Level.FINER, CommandFramework.class.getName(), "getSimilarCommandNames(\"" + name + "\")",
                "max similar distance: {0}", minDistance);

        for (CommandWrapper wrapper : wrappers) {
            for (String s : wrapper.getNames()) {
                final int distance = stringDistanceAlgorithm.compute(s, name);

                // A strictly closer name discards all earlier candidates, and ties are kept
                // together. For example, with bound 2 and distances 2, 1, 1, the result is the two
                // names at distance 1.
                if (distance < minDistance) {
                    minDistance = distance;
                    similar.clear();
                    similar.add(s);
                } else if (distance == minDistance) {
                    similar.add(s);
                }
            }
        }

        // minDistance is copied into a string here because the lambda below can only capture
        // effectively final values.
        final String summaryTemplate = "distance = " + minDistance + ", commands = [%s]";
        LOGGER.logp(Level.FINER, CommandFramework.class.getName(), "getSimilarCommandNames(\"" + name + "\")", () -> {
            if (similar.size() == 0) {
                return "similar commands not found";
            } else {
                return String.format(summaryTemplate, String.join(", ", similar));
            }
        });

        return similar;
    }

    /**
     * Outputs the following using {@link ConsoleIO} instance:
     * <ul>
     *     <li>message about command with given name not found
     *     <li>list of similar commands, if such found
     *     <li>text about 'help' command
     * </ul>
     */
    public static void showNotFound(String commandName) {
        consoleIO.printLine(String.format(NOT_FOUND_TEMPLATE, commandName));

        final List<String> similar = getSimilarCommandNames(commandName);
        if (!similar.isEmpty()) {
            // Each name is quoted, for example: perhaps you meant "help", "hello"?
            final String[] arr = similar.stream().map(s -> '"' + s + '"').toArray(String[]::new);
            final String joined = String.join(", ", arr);

            consoleIO.printLine(String.format(SIMILAR_TEMPLATE, joined));
        }

        consoleIO.printLine(GET_HELP);
    }

    /**
     * Executes provided `runnable` and logs how much time did it take.
     */
    static void runAndLog(String finishedMsg, Runnable runnable) {
        // nanoTime is monotonic, so wall-clock changes do not distort the measured time. If the
        // runnable throws, nothing is logged.
        final long start = System.nanoTime();
        runnable.run();
        final long end = System.nanoTime();

        // For example, 1,500,000,000 ns prints as "1.500 seconds". Locale.US keeps '.' as the
        // decimal separator.
        LOGGER.fine(() -> String.format(Locale.US, "%s in %.3f seconds", finishedMsg, (end - start) * 1e-9));
    }

    /**
     * Runs command framework with command-line `args`. If `args` is empty, outputs text about 'help' command.
     * If `args[0]` is not a valid command name, outputs information about missing command using
     * {@link #showNotFound(String)}.
     * <p>
     * This method first calls {@link #init(FrameworkConfig)}. After that, `appInit` is executed, if provided.
     * Then the command named `args[0]` is looked up, a {@link CommandRunner} is created for it and
     * {@link CommandRunner#run(List)} is called with {@link List}, containing all command-line arguments after
     * `args[0]`. Any exception thrown in the process is logged.
     */
    public static void run(String[] args, FrameworkConfig config, Runnable appInit) {
        try {
            // Init runs inside the try, so failures during initialization are logged instead of
            // thrown.
            runAndLog("framework initialization finished", () -> init(config));

            if (appInit != null) runAndLog("app initialization finished", appInit);

            if (args.length == 0) {
                LOGGER.info("no arguments passed");

                consoleIO.printLine(GET_HELP);

                return;
            }

            final String command = args[0];
            // This is a view of args after the command name; it is empty when only the name is
            // given.
            final List<String> argList = Arrays.asList(args).subList(1, args.length);

            LOGGER.info(String.format("command = \"%s\", args = [%s]", command, String.join(", ", argList)));

            final Optional<CommandWrapper> optional = getWrapperForName(command);

            if (optional.isPresent()) {
                // The constructor throws IllegalStateException if the command cannot be
                // instantiated; the catch-all below logs it.
                final CommandRunner commandRunner = new CommandRunner(optional.get());
                commandRunner.run(argList);
            } else {
                showNotFound(command);
            }
        } catch (ShouldNeverHappen e) {
            // This handler must stay before the Throwable catch, or it could never be reached.
            LOGGER.log(Level.SEVERE, "if you see this, something went HORRIBLY wrong", e);
        } catch (Throwable t) {
            // run() never throws; every failure that does not exit the JVM ends here as a log
            // record.
            LOGGER.log(Level.SEVERE, "unexpected error occurred", t);
        }
    }
}
