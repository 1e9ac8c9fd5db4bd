/*
 * Checks the annotation processor that validates @ConsoleCommand classes. One test reads the
 * reflection config generated for the test commands. The other compiles small sources in memory
 * with the processor attached and checks the error message for each rule a marked class must
 * follow. HEAD is prepended to every source, and BODY supplies a minimal valid command body.
 */
package com.github.prirezo.command.framework;

import com.github.prirezo.command.framework.annotation.CommandProcessor;
import com.github.prirezo.command.framework.stuff.Command;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandProcessorTest {
    /**
     * Prepending this to every source means the snippets below need no package line or imports.
     */
    private static final String HEAD = "package p;\n"
            + "import com.github.prirezo.command.framework.annotation.ConsoleCommand;\n"
            + "import com.github.prirezo.command.framework.stuff.Command;\n"
            + "import com.github.prirezo.command.framework.util.Result;\n";
    private static final String BODY = " extends Command { public void execute(Result r) {} }\n";

    @TempDir
    File out;

    /** Compiles the sources with the processor and returns its errors, or "" when the compile succeeds. */
    private String compile(String... sources) throws Exception {
        final List<JavaFileObject> files = new ArrayList<>();
        for (String source : sources) {
            // The file URI must end in the public class name, as javac requires for a public
            // top-level class. When a source holds two classes, the regex finds the public one.
            final Matcher name = Pattern.compile("public (?:abstract )?class (\\w+)").matcher(source);
            assertTrue(name.find());
            files.add(new SimpleJavaFileObject(URI.create("string:///p/" + name.group(1) + ".java"),
                    JavaFileObject.Kind.SOURCE) {
                @Override
                public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                    return HEAD + source;
                }
            });
        }
        // The classpath is the location Command was loaded from, so the snippets can see the
        // framework's annotation and base class.
        final String classPath = new File(Command.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getPath();
        final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        final DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // -d sends both the class files and the processor's output files to the temporary
        // directory.
        final JavaCompiler.CompilationTask task = compiler.getTask(null, null, diagnostics,
                List.of("-d", out.getPath(), "-classpath", classPath), null, files);
        // setProcessors replaces discovery, so only this processor runs.
        task.setProcessors(List.of(new CommandProcessor()));

        final boolean ok = task.call();
        final String errors = diagnostics.getDiagnostics().stream()
                .filter(d -> d.getKind() == Diagnostic.Kind.ERROR)
                .map(d -> d.getMessage(null))
                .collect(Collectors.joining("\n"));
        // Ties the compiler's success flag to the collected errors: a failed compile must report
        // at least one error, and a successful one none.
        assertEquals(ok, errors.isEmpty(), errors);
        return errors;
    }

    @Test
    void testCommandsAreNamedInReflectConfig() throws IOException {
        // The generated config is read as a resource from the test class path.
        try (InputStream in = getClass().getResourceAsStream(
                "/META-INF/native-image/command-framework/generated/reflect-config.json")) {
            final String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(json.contains("\"name\" : \"" + EchoCommand.class.getName() + "\""), json);
            assertTrue(json.contains("\"name\" : \"" + QuestionCommand.class.getName() + "\""), json);
        }
    }

    @Test
    void markedClassesMustFollowTheRules() throws Exception {
        assertEquals("", compile("@ConsoleCommand(names = {\"a\", \"b\"}, desc = \"\") public class A" + BODY));
        // A valid compile also leaves the processor's commands.bin under the output directory.
        assertTrue(new File(out, "com/github/prirezo/command/framework/commands.bin").isFile());

        assertTrue(compile("@ConsoleCommand(names = {\"a\"}, desc = \"\") public class A {}")
                .contains("must extend com.github.prirezo.command.framework.stuff.Command"));
        assertTrue(compile("@ConsoleCommand(names = {\"a\"}, desc = \"\") public abstract class A" + BODY)
                .contains("must be public not-abstract classes"));
        // Here the marked class B is not public, so the rule applies to it even though the file's
        // public class is A.
        assertTrue(compile("@ConsoleCommand(names = {\"a\"}, desc = \"\") class B" + BODY + "public class A {}")
                .contains("must be public not-abstract classes"));
        // A nested class is rejected even when it is public and static.
        assertTrue(compile("public class A { @ConsoleCommand(names = {\"a\"}, desc = \"\") public static class B"
                + BODY + "}").contains("must be a top-level classes"));
        assertTrue(compile("@ConsoleCommand(names = {\"a\"}, desc = \"\") public class A extends Command {\n"
                + "public A(int x) {} public void execute(Result r) {} }")
                .contains("must have public no-args constructor"));
        assertTrue(compile("@ConsoleCommand(names = {}, desc = \"\") public class A" + BODY)
                .contains("names must be non-empty"));
        assertTrue(compile("@ConsoleCommand(names = {\"a b\"}, desc = \"\") public class A" + BODY)
                .contains("illegal @ConsoleCommand name: a b (contains space character)"));
        // Two classes share the name a. Exactly one error is expected, which the no-newline check
        // confirms because multiple errors are joined by newlines.
        final String duplicate = compile(
                "@ConsoleCommand(names = {\"a\"}, desc = \"\") public class A" + BODY,
                "@ConsoleCommand(names = {\"b\", \"a\"}, desc = \"\") public class B" + BODY);
        assertTrue(duplicate.contains("duplicate @ConsoleCommand name: a"), duplicate);
        assertFalse(duplicate.contains("\n"), duplicate);
    }
}
