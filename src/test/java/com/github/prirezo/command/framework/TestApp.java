package com.github.prirezo.command.framework;

import com.github.prirezo.command.framework.stuff.ConfigHandler;
import com.github.prirezo.command.framework.util.key.Key;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * A program's config for the tests: its data directory is a temporary folder, and the default console I/O
 * writes to a buffer instead of the real standard output.
 */
class TestApp extends FrameworkConfig {
    /** The external config of the tests. */
    public static class Config extends ExternalConfig {
        final Key<Integer> count = getInt("main", "count", 3);
        final Key<Boolean> on = getBoolean("main", "on", true);
        final Key<String> name = getString("main", "name", "x");
        final List<String> items = getList("main", "items");
        final List<String> none = getList("main", "none");

        public Config(ConfigHandler configHandler) {
            super(configHandler);
        }
    }

    private final File dataDirectory;
    private final boolean withConfig;

    /** Standard input of the next run. */
    String input = "";
    Runnable appInit;

    TestApp(File dataDirectory, boolean withConfig) {
        this.dataDirectory = dataDirectory;
        this.withConfig = withConfig;
    }

    @Override
    protected String appName() {
        return "test-app";
    }

    @Override
    protected Function<ConfigHandler, ExternalConfig> externalConfigConstructor() {
        return withConfig ? Config::new : null;
    }

    @Override
    protected File dataDirectory() {
        return dataDirectory;
    }

    /** A program's main: the first argument is the data directory, the rest go to the framework. */
    public static void main(String[] args) {
        CommandFramework.run(Arrays.copyOfRange(args, 1, args.length), new TestApp(new File(args[0]), true), null);
    }

    /** Runs the framework as a program's main does and returns what it printed. */
    String run(String... args) {
        return capture(() -> CommandFramework.run(args, this, appInit));
    }

    /** Runs `action` with {@link #input} as standard input and returns what it printed. */
    String capture(Runnable action) {
        final PrintStream out = System.out;
        final InputStream in = System.in;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
