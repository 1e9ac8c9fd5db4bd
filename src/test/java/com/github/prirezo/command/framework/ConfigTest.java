/*
 * Checks the external config end to end. One test seeds config.xml, uses the config command to
 * read, list and save values, and inspects the saved file. The other runs only on Linux. It starts
 * TestApp in a child JVM with a fake edit program first on PATH, and checks that config -e creates
 * the file and passes that program its absolute path.
 */
package com.github.prirezo.command.framework;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigTest {
    @TempDir
    File dir;

    @Test
    void externalConfigIsReadShownAndSaved() throws IOException {
        final File file = new File(dir, "config.xml");
        // The file holds an int for the boolean key on, a string key no class declares, and a
        // ten-item list used to test number alignment.
        Files.writeString(file.toPath(), "<config>\n<section name=\"main\">\n"
                + "<int name=\"count\" value=\"7\"/>\n<int name=\"on\" value=\"1\"/>\n"
                + "<string name=\"old\" value=\"unused\"/>\n<list name=\"items\">\n"
                + "<item value=\"a\"/>\n<item value=\"b\"/>\n<item value=\"c\"/>\n<item value=\"d\"/>\n"
                + "<item value=\"e\"/>\n<item value=\"f\"/>\n<item value=\"g\"/>\n<item value=\"h\"/>\n"
                + "<item value=\"i\"/>\n<item value=\"j\"/>\n</list>\n</section>\n</config>\n");
        final TestApp app = new TestApp(dir, true);

        // With a config constructor, config is listed as the fourth command.
        assertTrue(app.run("help").contains("4. config       interacts with configuration"));
        assertEquals("  main.count = 7\n", app.run("config", "--get", "main.count"));
        // A missing key and a key of another type both give the default.
        assertEquals("  main.name = x\n", app.run("config", "-g", "main.name"));
        assertEquals("  main.on = true\n", app.run("config", "-g", "main.on"));
        final String list = app.run("config", "-g", "main.items");
        // Items are numbered and right-aligned to the widest number, so 1 gets an extra leading
        // space to line up with 10.
        assertTrue(list.startsWith("  main.items:\n     1. a\n     2. b\n"), list);
        assertTrue(list.endsWith("\n    10. j\n"), list);
        // A declared list with no items prints a placeholder rather than nothing.
        assertEquals("  main.none: <empty list>\n", app.run("config", "-g", "main.none"));
        // Keys no class declares are reported as not found, unlike declared keys that are merely
        // absent from the file.
        assertEquals("  key \"main.nope\" not found\n", app.run("config", "-g", "main.nope"));
        // A trailing dot leaves an empty key name, which fails in execute rather than in parsing.
        assertEquals("  failed to execute command: key name is empty\n\n", app.run("config", "-g", "main."));
        assertTrue(app.run("config").startsWith("  Usage: config [flags and options]\n"));

        // Saving writes each declared key with its current value, including defaults such as name.
        // It keeps the list items and drops the undeclared old key.
        assertEquals("  config saved to " + file.getAbsolutePath() + "\n", app.run("config", "-s"));
        final String saved = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        assertTrue(saved.contains("<int name=\"count\" value=\"7\"/>"), saved);
        assertTrue(saved.contains("<string name=\"name\" value=\"x\"/>"), saved);
        assertTrue(saved.contains("<item value=\"j\"/>"), saved);
        assertFalse(saved.contains("old"), saved);
        // The in-memory value is unchanged by the save.
        assertEquals(7, ((TestApp.Config) CommandFramework.getExternalConfig()).count.value());
    }

    @Test
    @EnabledOnOs(OS.LINUX)
    void editSavesTheFileAndHandsItsPathToEdit() throws Exception {
        final File bin = new File(dir, "bin");
        final File edit = new File(bin, "edit");
        final File args = new File(dir, "args");
        assertTrue(bin.mkdir());
        // The fake editor writes its arguments to a temporary file and then renames it, so the
        // test never reads a half-written file.
        Files.writeString(edit.toPath(), "#!/bin/sh\nprintf '%s' \"$*\" > '" + args + ".part' && mv '" + args
                + ".part' '" + args + "'\n");
        assertTrue(edit.setExecutable(true));
        final File data = new File(dir, "my data");
        final ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), TestApp.class.getName(), data.getPath(), "config", "-e");
        // Putting bin first on PATH makes the framework find the fake edit before any other.
        builder.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
        final Process process = builder.redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        // The editor may finish after the JVM exits, so the test polls for the args file, up to
        // 100 tries of 100 ms, about ten seconds.
        for (int i = 0; i < 100 && !args.exists(); i++) Thread.sleep(100);

        final File file = new File(data, "config.xml");
        assertTrue(file.exists(), output);
        assertEquals(file.getAbsolutePath(), Files.readString(args.toPath()), output);
    }
}
