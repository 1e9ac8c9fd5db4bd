/*
 * Runs the framework end to end through TestApp, which captures what each run prints. The tests
 * check command lookup, help, argument parsing, error reporting, console input, log files and
 * overridable settings. Each test builds a fresh TestApp on a temporary data directory, so logs
 * and config files start empty. Output is matched either exactly or, via assertInOrder, as
 * fragments that must appear in sequence.
 */
package com.github.prirezo.command.framework;

import com.github.prirezo.command.framework.stuff.StringDistanceAlgorithm;
import com.github.prirezo.command.framework.util.cmd.CommandWrapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandFrameworkTest {
    /**
     * The hint follows a not-found message and is printed on its own by a run with no arguments.
     */
    private static final String HINT = "use \"help\" command to get list of all available commands";

    @TempDir
    File dir;

    /**
     * Each part is searched for after the end of the previous match, so reordered or overlapping
     * fragments fail. For example, parts "ab" then "b" in "ab" fail: the search for "b" starts at
     * index 2 and returns -1.
     */
    private static void assertInOrder(String text, String... parts) {
        int from = 0;
        for (String part : parts) {
            final int at = text.indexOf(part, from);
            assertTrue(at >= 0, () -> "'" + part + "' missing in order in:\n" + text);
            from = at + part.length();
        }
    }

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    void startsWithHintNotFoundAndSimilarNames() {
        final TestApp app = new TestApp(dir, false);
        // A one-element array lets the lambda store a count that the test reads afterwards, since
        // captured locals must be effectively final.
        final int[] wrappersAtAppInit = {0};
        app.appInit = () -> wrappersAtAppInit[0] = CommandFramework.getAllWrappers().length;

        assertEquals("  " + HINT + "\n", app.run());
        // By app init all three test commands, help, ask and echo, are already registered, and no
        // config command exists without an external config.
        assertEquals(3, wrappersAtAppInit[0]);

        assertEquals("  command \"ech\" not found\n  perhaps you meant \"echo\"?\n  " + HINT + "\n", app.run("ech"));
        // "sax" is one step from "say" and two from "ask": only the closest names are offered.
        final String similar = app.run("sax");
        assertInOrder(similar, "perhaps you meant \"say\"?");
        assertFalse(similar.contains("ask"));
        // A name far from every command gets no suggestion line, only the not-found message and
        // the hint.
        assertEquals("  command \"zzzzzzz\" not found\n  " + HINT + "\n", app.run("zzzzzzz"));
        // Without an external config there is no "config" command and no config file.
        assertTrue(app.run("config").startsWith("  command \"config\" not found\n"));
        assertFalse(new File(dir, "config.xml").exists());
    }

    @Test
    void helpListsCommandsAndShowsOne() {
        final TestApp app = new TestApp(dir, false);

        // The processor sorts the test commands by first name; "help" comes first.
        assertInOrder(app.run("help"), "list of all available commands:",
                "1. help     ", "shows information about other commands",
                "2. ask      ", "asks for a name",
                "3. echo, say", "prints its arguments");

        // Asking for help by an alias shows the usage under all names joined by slashes, with
        // optional parameters in brackets. It then lists the parameters, flags and options with
        // their types and descriptions.
        assertInOrder(app.run("help", "say"), "Usage: echo/say <text> [count] [suffix] [flags and options]",
                "Parameters:", "1. text ", "string ", "text to print", "2. count", "integer", "3. suffix",
                "Flags:", "1. --upper, -u", "upper case",
                "Options:", "1. --prefix, -p", "<text>", "string ", "text before",
                "2. --repeat, -r", "<n>   ", "integer", "another number");
        // A command with no parameters has a bare usage line followed by a blank line.
        assertInOrder(app.run("help", "ask"), "Usage: ask\n\n");

        // Help on an unknown name is reported the same way as an unknown command.
        assertInOrder(app.run("help", "nope"), "command \"nope\" not found", HINT);
    }

    @Test
    void argumentsReachCommandAndErrorsAreShown() throws IOException {
        final TestApp app = new TestApp(dir, false);

        // Positional parameters fill in order, then the flag and options follow with short or long
        // names.
        assertEquals("  text=hi count=2 suffix=s upper=true repeat=3 prefix=p\n",
                app.run("say", "hi", "2", "s", "-u", "--repeat", "3", "-p", "p"));
        // A flag ends the optional parameters, which keep their defaults; an option takes the next token.
        assertEquals("  text=hi count=1 suffix=null upper=true repeat=null prefix=-u\n",
                app.run("echo", "hi", "-u", "--prefix", "-u"));

        // A single error is printed inline after the stage name; several, as in the next call, are
        // numbered on separate lines.
        assertEquals("  error on parsing parameters: required parameter 'text' is missing\n\n", app.run("echo"));
        // Parsing keeps going past the first failure, so the bad count, the stray token and the
        // option without an argument all land in one result.
        assertInOrder(app.run("echo", "hi", "x", "s", "extra", "-r"), "error on parsing parameters:\n",
                "1. failed to parse parameter 'count': java.lang.NumberFormatException",
                "2. no flags or options found for 'extra'",
                "3. argument for option '-r' is missing");
        // An integer option given 1.5 fails parsing just as a bad positional count does.
        assertInOrder(app.run("echo", "hi", "1", "-r", "1.5"), "failed to parse option '-r'");
        // Errors from checkParameters are reported under their own stage, after parsing succeeded.
        assertEquals("  error on checking parameters: count is negative\n\n", app.run("echo", "hi", "-1"));
        // An exception thrown by execute is caught and reported with its class and message.
        assertInOrder(app.run("echo", "boom"),
                "failed to execute command: exception occurred: java.lang.IllegalStateException: boom");

        // The same execution failure is also written to the global log in the data directory.
        assertInOrder(read(new File(dir, "logs/global.log")), "failed to execute command: [exception occurred");
    }

    @Test
    void logsAreWrittenAfreshAndWarningsReachConsole() throws IOException {
        final TestApp app = new TestApp(dir, false);
        // The later checks prove this first run's logs were replaced, because its argument "first"
        // must be gone from both files.
        app.run("echo", "first");

        final String console = app.run("echo", "boom");

        // At the default console level the warning about the thrown exception reaches the console
        // output.
        assertInOrder(console, "WARNING: unhandled exception from 'Command.execute()' "
                + "(java.lang.IllegalStateException: boom)");
        final String global = read(new File(dir, "logs/global.log"));
        final String framework = read(new File(dir, "logs/framework.log"));
        // By default the framework log starts with an XML header; settingsAreUsed checks that
        // another formatter removes it.
        assertTrue(framework.startsWith("<?xml"), framework);
        assertInOrder(framework, "args = [boom]");
        assertInOrder(global, "args = [boom]");
        assertFalse(global.contains("first"));
        assertFalse(framework.contains("first"));
    }

    @Test
    void consoleIoReadsAndConfirms() {
        final TestApp app = new TestApp(dir, false);

        // input becomes standard input for the next run, and its lines answer the prompts in
        // order.
        app.input = "Ann\ny\n";
        // Prompts are printed without a newline, so both prompts and the greeting share one
        // captured line; "y" confirms.
        assertEquals("  name:   greet Ann ('q' to abort):   hello Ann\n", app.run("ask"));
        // The answer Q does not confirm, so the command takes its aborted branch.
        app.input = "Ann\nQ\n";
        assertInOrder(app.run("ask"), "aborted");
    }

    @Test
    void frameworkCallsResolveCommandsAndFiles() {
        final TestApp app = new TestApp(dir, false);
        // Runs once so the framework's static state is set up before the direct calls below.
        app.run("help");

        final CommandWrapper echo = CommandFramework.getWrapperForName("say").orElseThrow();
        assertEquals(EchoCommand.class.getName(), echo.getClassName());
        assertFalse(CommandFramework.getWrapperForName("nope").isPresent());

        // This wrapper names a class that does not exist: building a command from it throws, while
        // detailed help for it returns false.
        final CommandWrapper missing = new CommandWrapper(new String[] {"x"}, "no.such.Command", "");
        assertThrows(IllegalStateException.class, () -> CommandFramework.commandFromWrapper(missing));
        assertFalse(CommandFramework.showDetailedInformation(missing));
        // For a real command, detailed help returns true and prints the usage, which capture
        // collects.
        assertTrue(app.capture(() -> assertTrue(CommandFramework.showDetailedInformation(
                CommandFramework.commandFromWrapper(echo)))).contains("Usage: echo/say"));
        assertTrue(app.capture(() -> CommandFramework.showNotFound("ech")).contains("perhaps you meant \"echo\"?"));

        // getDataFile joins the parts under the data directory and creates the parent folder; no
        // parts, or an empty last part, is rejected.
        assertEquals(new File(dir, "a" + File.separator + "b.txt"), CommandFramework.getDataFile("a", "b.txt"));
        assertTrue(new File(dir, "a").isDirectory());
        assertThrows(IllegalArgumentException.class, () -> CommandFramework.getDataFile());
        assertThrows(IllegalArgumentException.class, () -> CommandFramework.getDataFile("a", ""));
    }

    @Test
    void settingsAreUsed() throws IOException {
        // Overrides three settings: a distance that treats equal-length names as matches, a
        // console level that hides warnings, and a plain-text file log formatter.
        final TestApp app = new TestApp(dir, false) {
            @Override
            protected StringDistanceAlgorithm stringDistanceAlgorithm() {
                return (a, b) -> a.length() == b.length() ? 0 : 9;
            }

            @Override
            protected Level consoleLoggingLevel() {
                return Level.SEVERE;
            }

            @Override
            protected Formatter fileLogFormatter() {
                return new SimpleFormatter();
            }
        };

        // With that distance "abcd" is 0 from both four-letter names, help and echo, so both are
        // suggested in sorted order.
        assertInOrder(app.run("abcd"), "perhaps you meant \"help\", \"echo\"?");
        assertFalse(app.run("echo", "boom").contains("WARNING"));
        assertFalse(read(new File(dir, "logs/framework.log")).startsWith("<?xml"));
    }
}
