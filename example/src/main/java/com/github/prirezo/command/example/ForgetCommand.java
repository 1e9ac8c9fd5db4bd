/*
 * Removes a greeted name from the stored list. The name comes from the optional argument, or from
 * a console prompt when it is absent. An unknown name becomes an error in the result, and a known
 * one is removed only after the user confirms.
 */
package com.github.prirezo.command.example;

import com.github.prirezo.command.framework.CommandFramework;
import com.github.prirezo.command.framework.annotation.ConsoleCommand;
import com.github.prirezo.command.framework.stuff.Command;
import com.github.prirezo.command.framework.util.Result;
import com.github.prirezo.command.framework.util.param.Parameter;

@ConsoleCommand(names = {"forget"}, desc = "forgets a name greeted before")
public class ForgetCommand extends Command {
    private final Parameter<String> name = optionalStringParam("name", "who to forget (asked for when absent)");

    @Override
    public void execute(Result result) {
        String who = name.isPresent() ? name.getValue() : consoleIO.readInput("name");

        if (!ExampleApp.config.greeted.contains(who)) {
            result.addError("\"" + who + "\" was never greeted");
        } else if (consoleIO.confirm("forget \"" + who + "\"?")) {
            ExampleApp.config.greeted.remove(who);
            // Saving right after the removal persists the shortened list; a declined confirmation
            // changes nothing.
            CommandFramework.saveExternalConfig();
            consoleIO.printLine("forgot \"" + who + "\"");
        }
    }
}
