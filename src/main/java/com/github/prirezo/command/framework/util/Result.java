package com.github.prirezo.command.framework.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors collected while a command's parameters are parsed, checked and executed.
 */
public class Result {
    private final List<String> errors = new ArrayList<>();

    public void addError(String error) {
        errors.add(error);
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * True while no error was added.
     */
    public boolean isOk() {
        return errors.isEmpty();
    }
}
