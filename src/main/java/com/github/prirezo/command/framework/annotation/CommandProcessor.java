/*
 * Annotation processor that checks every class marked with ConsoleCommand during compilation and
 * collects a CommandWrapper for each one. In the final round it writes them to a binary resource
 * in the CommandFramework package, plus a native-image reflection config. init must run before
 * process, because it captures the messager, the Command type mirror and suppliers that open the
 * two output streams. Names are recorded in usedCommandNames across all rounds. The first
 * validation failure sets everythingIsFine to false, which stops later rounds and prevents any
 * output.
 */
package com.github.prirezo.command.framework.annotation;

import com.github.prirezo.command.framework.CommandFramework;
import com.github.prirezo.command.framework.FrameworkConfig;
import com.github.prirezo.command.framework.predefined.ConfigCommand;
import com.github.prirezo.command.framework.predefined.HelpCommand;
import com.github.prirezo.command.framework.stuff.Command;
import com.github.prirezo.command.framework.util.cmd.CommandWrapper;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;
import javax.tools.StandardLocation;

@SuppressWarnings("unused")
@SupportedAnnotationTypes("com.github.prirezo.command.framework.annotation.ConsoleCommand")
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public final class CommandProcessor extends AbstractProcessor {

    /**
     * Every name accepted so far, kept across rounds, so a name repeated in any class is rejected.
     */
    private final Set<String> usedCommandNames = new HashSet<>();
    /**
     * Grows across rounds and is written only once processing is over.
     */
    private final List<CommandWrapper> wrappers = new ArrayList<>();

    /**
     * Cleared after the first ProcessingException. Later rounds then return immediately and no
     * files are written.
     */
    private boolean everythingIsFine = true;

    private Messager messager;
    private TypeMirror commandTypeMirror;

    /**
     * Opening is deferred to the final round, because the Filer lets a given resource be created
     * only once per compilation.
     */
    private Supplier<DataOutputStream> commandsOutSupplier;
    private Supplier<OutputStream> reflectConfigOutSupplier;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);

        this.messager = processingEnv.getMessager();
        this.commandTypeMirror = processingEnv.getElementUtils()
                .getTypeElement(Command.class.getCanonicalName()).asType();
        this.commandsOutSupplier = () -> {
            try {
                OutputStream os = processingEnv.getFiler().createResource(
                        StandardLocation.CLASS_OUTPUT,
                        CommandFramework.class.getPackage().getName(),
                        FrameworkConfig.COMMAND_INFO_FILE_NAME)
                        .openOutputStream();
                // DataOutputStream provides writeInt for writeCommands and writeTo. Buffering
                // groups the many small writes before they reach the Filer stream.
                return new DataOutputStream(new BufferedOutputStream(os));
            } catch (IOException e) {
                // Supplier.get cannot throw checked exceptions, so the IOException is wrapped and
                // propagates out of writeCommands.
                throw new IllegalStateException("failed to open resource output stream", e);
            }
        };
        this.reflectConfigOutSupplier = () -> {
            try {
                // The empty package makes the path relative to the class output root, which places
                // the file under META-INF/native-image, where GraalVM native-image looks for
                // configuration.
                return processingEnv.getFiler().createResource(
                        StandardLocation.CLASS_OUTPUT,
                        "",
                        "META-INF/native-image/command-framework/generated/reflect-config.json")
                        .openOutputStream();
            } catch (IOException e) {
                throw new IllegalStateException("failed to open resource output stream", e);
            }
        };
    }

    /**
     * isClass accepts class and enum kinds, so interfaces and annotation types fail here, as do
     * abstract classes. Both checks report the same message.
     */
    private void checkIsPublicClass(Element element) {
        if (!element.getKind().isClass() || element.getModifiers().contains(Modifier.ABSTRACT)) {
            throw new ProcessingException(element,
                    String.format("elements annotated with @%s must be public not-abstract classes",
                            ConsoleCommand.class.getSimpleName()));
        }
        if (!element.getModifiers().contains(Modifier.PUBLIC)) {
            throw new ProcessingException(element,
                    String.format("elements annotated with @%s must be public not-abstract classes",
                            ConsoleCommand.class.getSimpleName()));
        }
    }

    /**
     * isSubtype also accepts indirect subclasses of Command.
     */
    private void checkExtendsCommand(Element element) {
        final TypeMirror elementMirror = element.asType();
        if (!processingEnv.getTypeUtils().isSubtype(elementMirror, commandTypeMirror)) {
            throw new ProcessingException(element,
                    String.format("elements annotated with @%s must extend %s",
                            ConsoleCommand.class.getSimpleName(), Command.class.getName()));
        }
    }

    /**
     * The enclosing element must be a package, so nested and local classes fail. This also
     * guarantees the PackageElement cast in createCommandWrapper.
     */
    private void checkIsNotInnerClass(Element element) {
        if (element.getEnclosingElement().getKind() != ElementKind.PACKAGE) {
            throw new ProcessingException(element,
                    String.format("elements annotated with @%s must be a top-level classes",
                            ConsoleCommand.class.getSimpleName()));
        }
    }

    /**
     * Passes on the first public constructor with no parameters. A public class with no declared
     * constructor gets an implicit public default constructor, which appears among the enclosed
     * elements and passes.
     */
    private void checkHasDefaultConstructor(Element element) {
        final List<? extends Element> enclosed = element.getEnclosedElements();
        final List<ExecutableElement> constructors = ElementFilter.constructorsIn(enclosed);
        for (ExecutableElement c : constructors) {
            if (!c.getParameters().isEmpty() || !c.getModifiers().contains(Modifier.PUBLIC))
                continue;
            return;
        }
        throw new ProcessingException(element,
                String.format("elements annotated with @%s must have public no-args constructor",
                        ConsoleCommand.class.getSimpleName()));
    }

    /**
     * Rejects an empty array and any name containing a space. Each name is added to
     * usedCommandNames, so a repeat within the same annotation or in another class fails.
     */
    private void checkNames(Element element, String[] names) {
        if (names.length == 0) {
            throw new ProcessingException(element,
                    String.format("@%s names must be non-empty",
                            ConsoleCommand.class.getSimpleName()));
        }
        for (String name : names) {
            if (name.contains(" ")) {
                throw new ProcessingException(element,
                        String.format("illegal @%s name: %s (contains space character)",
                                ConsoleCommand.class.getSimpleName(), name));
            }
            if (!usedCommandNames.add(name)) {
                throw new ProcessingException(element,
                        String.format("duplicate @%s name: %s",
                                ConsoleCommand.class.getSimpleName(), name));
            }
        }
    }

    /**
     * Builds the fully qualified class name: package a.b and class Foo give a.b.Foo, while the
     * unnamed package gives just Foo.
     */
    private CommandWrapper createCommandWrapper(Element element, String[] names, String description) {
        final PackageElement packageElement = (PackageElement) element.getEnclosingElement();
        final String packageName = packageElement.getQualifiedName().toString();
        String className = element.getSimpleName().toString();
        if (!packageName.isEmpty()) {
            className = packageName + "." + className;
        }
        return new CommandWrapper(names, className, description);
    }

    /**
     * The checks throw at the first failure. checkIsNotInnerClass must pass before
     * createCommandWrapper casts the enclosing element.
     */
    private void processElement(Element element) {
        messager.printMessage(Diagnostic.Kind.NOTE, "processing", element);

        checkIsPublicClass(element);
        checkExtendsCommand(element);
        checkIsNotInnerClass(element);
        checkHasDefaultConstructor(element);

        // The annotation has SOURCE retention but can still be read through getAnnotation while
        // compiling.
        final ConsoleCommand annotation = element.getAnnotation(ConsoleCommand.class);
        final String[] names = annotation.names();
        final String desc = annotation.desc();

        checkNames(element, names);

        final CommandWrapper commandWrapper = createCommandWrapper(element, names, desc);
        wrappers.add(commandWrapper);
    }

    /**
     * Writes an int count, then each wrapper's own serialization, in the sorted order set by
     * process.
     */
    private void writeCommands() {
        try (DataOutputStream out = commandsOutSupplier.get()) {
            out.writeInt(wrappers.size());
            for (CommandWrapper wrapper : wrappers) {
                wrapper.writeTo(out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("failed to write commands", e);
        }
    }

    /**
     * The list starts with three framework classes, then every command class. Each entry registers
     * the no-argument constructor that checkHasDefaultConstructor demanded.
     */
    private void writeReflectConfig() {
        final List<String> classNames = new ArrayList<>();
        classNames.add(Command.class.getName());
        classNames.add(HelpCommand.class.getName());
        classNames.add(ConfigCommand.class.getName());
        wrappers.stream()
                .map(CommandWrapper::getClassName)
                .forEach(classNames::add);

        final StringBuilder builder = new StringBuilder();
        // The first entry opens the array with a bracket, and every later entry is preceded by a
        // comma.
        boolean first = true;
        for (String className : classNames) {
            if (first) {
                first = false;
                builder.append("[\n");
            } else {
                builder.append(",\n");
            }

            builder.append("  {\n")
                    .append("    \"name\" : \"").append(className).append("\",\n")
                    .append("    \"methods\" : [\n")
                    .append("      { \"name\" : \"<init>\", \"parameterTypes\" : [] }\n")
                    .append("    ]\n").append("  }");
        }
        // The list always holds at least the three framework classes, so the output is a non-empty
        // JSON array.
        builder.append("\n]");

        try (OutputStream out = reflectConfigOutSupplier.get()) {
            out.write(builder.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("failed to write reflect-config.json", e);
        }
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // After any error, whether from this processor or another, the processor returns false
        // without claiming the annotations and writes nothing.
        if (roundEnv.errorRaised() || !everythingIsFine) {
            return false;
        }
        final Set<? extends Element> elements = roundEnv.getElementsAnnotatedWith(ConsoleCommand.class);
        try {
            // forEach stops at the first element that throws, so the rest of this round is
            // skipped.
            elements.forEach(this::processElement);
        } catch (ProcessingException e) {
            messager.printMessage(Diagnostic.Kind.ERROR, e.msg, e.element);
            everythingIsFine = false;
        } catch (Exception e) {
            messager.printMessage(Diagnostic.Kind.ERROR, "something went wrong: " + e.toString());
        }

        // Returning true claims the annotation. Files are written only in the final round, after
        // every round has added its wrappers.
        if (!everythingIsFine || !roundEnv.processingOver()) {
            return true;
        }

        // Sorting by first name makes the file order independent of the order of rounds and
        // elements: names ["zip"] and ["add"] put add first. names[0] exists because checkNames
        // rejects empty arrays.
        wrappers.sort(Comparator.comparing(a -> a.getNames()[0]));

        writeCommands();
        writeReflectConfig();

        return true;
    }

    /**
     * Carries the offending element so the error is reported at its source location.
     */
    private static class ProcessingException extends RuntimeException {

        private final Element element;
        private final String msg;

        private ProcessingException(Element element, String msg) {
            this.element = element;
            this.msg = msg;
        }

    }

}
