/*
 * Starts the example program. main hands the arguments and this config to the framework. The
 * lambda runs as the app init: it casts the framework's external config, built by ExampleConfig's
 * constructor, and stores it in the static field the commands read.
 */
package com.github.prirezo.command.example;

import com.github.prirezo.command.framework.CommandFramework;
import com.github.prirezo.command.framework.ExternalConfig;
import com.github.prirezo.command.framework.FrameworkConfig;
import com.github.prirezo.command.framework.stuff.ConfigHandler;

import java.util.function.Function;

/** Example program: its data directory is ~/command-framework-example. */
public class ExampleApp extends FrameworkConfig {
    /** The external config, kept by appInit for the commands. */
    static ExampleConfig config;

    @Override
    protected String appName() {
        return "command-framework-example";
    }

    @Override
    protected Function<ConfigHandler, ExternalConfig> externalConfigConstructor() {
        return ExampleConfig::new;
    }

    public static void main(String[] args) {
        // Commands reading ExampleApp.config depend on this init having run before them.
        CommandFramework.run(args, new ExampleApp(), () -> config = (ExampleConfig) CommandFramework.getExternalConfig());
    }
}
