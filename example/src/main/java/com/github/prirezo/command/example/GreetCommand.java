/*
 * Greets a name, with each setting the command line leaves out taken from the config.
 * checkParameters rejects a repeat count below one before execute runs. execute then builds the
 * line, upper-cases it when asked, prints it the chosen number of times, records the name and
 * saves the config.
 */
package com.github.prirezo.command.example;

import com.github.prirezo.command.framework.CommandFramework;
import com.github.prirezo.command.framework.annotation.ConsoleCommand;
import com.github.prirezo.command.framework.stuff.Command;
import com.github.prirezo.command.framework.util.Result;
import com.github.prirezo.command.framework.util.param.Flag;
import com.github.prirezo.command.framework.util.param.Option;
import com.github.prirezo.command.framework.util.param.Parameter;

@ConsoleCommand(names = {"greet", "hi"}, desc = "greets someone and remembers the name")
public class GreetCommand extends Command {
    private final Parameter<String> name = requiredStringParam("name", "who to greet");
    private final Parameter<Integer> times = optionalIntParam("times", "how many times to greet");
    private final Flag loud = flag(new String[] {"--loud", "-l"}, "greet in upper case");
    private final Option<String> greeting = stringOption(new String[] {"--greeting", "-g"}, "word to greet with", "word");

    @Override
    public void checkParameters(Result result) {
        // This uses the same fallback as the loop in execute. With no times argument and a config
        // times of 0 the check fails, so the loop never sees a count under one.
        if (times.orElse(ExampleApp.config.times.value()) < 1) {
            result.addError("times must be at least 1");
        }
    }

    @Override
    public void execute(Result result) {
        String line = greeting.orElse(ExampleApp.config.greeting.value()) + ", " + name.getValue() + "!";
        // Either source turns on upper case, so the flag cannot turn off a loud config.
        if (loud.isSet() || ExampleApp.config.loud.value()) {
            line = line.toUpperCase();
        }

        for (int i = times.orElse(ExampleApp.config.times.value()); i > 0; i--) {
            consoleIO.printLine(line);
        }

        // The contains check keeps the list free of duplicates; the save below runs even when the
        // name was already known.
        if (!ExampleApp.config.greeted.contains(name.getValue())) {
            ExampleApp.config.greeted.add(name.getValue());
        }
        CommandFramework.saveExternalConfig();
    }
}
