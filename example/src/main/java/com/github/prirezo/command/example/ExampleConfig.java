/*
 * Declares the example's settings as typed keys with defaults in section main. It also holds a
 * list of greeted names, which GreetCommand adds to and ForgetCommand removes from before each
 * saves the config.
 */
package com.github.prirezo.command.example;

import com.github.prirezo.command.framework.ExternalConfig;
import com.github.prirezo.command.framework.stuff.ConfigHandler;
import com.github.prirezo.command.framework.util.key.Key;

import java.util.List;

/** Keys of config.xml in the data directory. */
public class ExampleConfig extends ExternalConfig {
    final Key<String> greeting = getString("main", "greeting", "Hello");
    final Key<Integer> times = getInt("main", "times", 1);
    final Key<Boolean> loud = getBoolean("main", "loud", false);
    final List<String> greeted = getList("main", "greeted");

    public ExampleConfig(ConfigHandler configHandler) {
        super(configHandler);
    }
}
