/*
 * Exercises console input: it reads one line as the name, then asks for confirmation and prints a
 * greeting or "aborted" depending on the answer.
 */
package com.github.prirezo.command.framework;

import com.github.prirezo.command.framework.annotation.ConsoleCommand;
import com.github.prirezo.command.framework.stuff.Command;
import com.github.prirezo.command.framework.util.Result;

/** Test command: reads a name and asks before it greets. */
@ConsoleCommand(names = {"ask"}, desc = "asks for a name")
public class QuestionCommand extends Command {
    @Override
    public void execute(Result result) {
        final String name = consoleIO.readInput("name");
        consoleIO.printLine(consoleIO.confirm("greet " + name) ? "hello " + name : "aborted");
    }
}
