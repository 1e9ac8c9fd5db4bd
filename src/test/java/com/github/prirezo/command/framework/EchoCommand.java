/*
 * Gives the tests a command with required and optional parameters, a flag and two typed options.
 * execute prints every value on one line, with null for absent optional values.
 */
package com.github.prirezo.command.framework;

import com.github.prirezo.command.framework.annotation.ConsoleCommand;
import com.github.prirezo.command.framework.stuff.Command;
import com.github.prirezo.command.framework.util.Result;
import com.github.prirezo.command.framework.util.param.Flag;
import com.github.prirezo.command.framework.util.param.Option;
import com.github.prirezo.command.framework.util.param.Parameter;

/** Test command: prints the values that reach it; "boom" throws. */
@ConsoleCommand(names = {"echo", "say"}, desc = "prints its arguments")
public class EchoCommand extends Command {
    private final Parameter<String> text = requiredStringParam("text", "text to print");
    // count defaults to 1, so checkParameters can call getValue without a presence check.
    private final Parameter<Integer> count = optionalIntParam("count", "a number", 1);
    private final Parameter<String> suffix = optionalStringParam("suffix", "text after");
    private final Flag upper = flag(new String[] {"--upper", "-u"}, "upper case");
    private final Option<Integer> repeat = intOption(new String[] {"--repeat", "-r"}, "another number", "n");
    private final Option<String> prefix = stringOption(new String[] {"--prefix", "-p"}, "text before", "text");

    @Override
    public void checkParameters(Result result) {
        // Negative counts fail here, which gives the tests an error from the checking stage.
        if (count.getValue() < 0) {
            result.addError("count is negative");
        }
    }

    @Override
    public void execute(Result result) {
        // Throwing lets the tests see how an exception from execute is reported and logged.
        if (text.getValue().equals("boom")) {
            throw new IllegalStateException("boom");
        }
        consoleIO.printLine(String.format("text=%s count=%d suffix=%s upper=%b repeat=%s prefix=%s",
                text.getValue(), count.getValue(), suffix.orElse(null), upper.isSet(), repeat.orElse(null),
                prefix.orElse(null)));
    }
}
