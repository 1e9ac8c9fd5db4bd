package com.github.prirezo.command.framework;

import com.github.prirezo.command.framework.stuff.ConfigHandler;
import com.github.prirezo.command.framework.util.key.BooleanKey;
import com.github.prirezo.command.framework.util.key.IntKey;
import com.github.prirezo.command.framework.util.key.Key;
import com.github.prirezo.command.framework.util.key.ListKey;
import com.github.prirezo.command.framework.util.key.StringKey;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * Base class allowing to specify external config, get keys from it and save it.
 */
public abstract class ExternalConfig {
    private static final Logger LOGGER = Logger.getLogger(ExternalConfig.class.getName());

    /** Handler associated with this config. */
    private final ConfigHandler configHandler;

    /** List of keys obtained from this instance and associated section / name. */
    private final List<KeyWrapper> keyWrappers = new ArrayList<>();

    /**
     * Initializes external config instance. `Config` constructors should only
     * accept {@link ConfigHandler} instance as parameter and call super
     * constructor.
     */
    public ExternalConfig(ConfigHandler configHandler) {
        this.configHandler = configHandler;
    }

    /**
     * Retrieves integer key from config. If no integer key having same section and
     * name exists, a new one with the default value is put into the config.
     */
    protected final Key<Integer> getInt(String section, String name, int defaultValue) {
        final Optional<Key> optional = configHandler.getKey(section, name);

        final Key<Integer> key;
        // An existing key is reused only if its value class matches. A same-named key of another
        // type is replaced through putInt with the default.
        if (optional.isPresent() && optional.get().valueClass() == IntKey.VALUE_CLASS) {
            key = optional.get();
        } else {
            key = configHandler.putInt(section, name, defaultValue);
        }

        // Every call is recorded, repeats included, and save re-puts keys in call order. Keys that
        // are never requested through a getter are dropped on save.
        keyWrappers.add(new KeyWrapper(section, name, key));

        return key;
    }

    /**
     * Retrieves boolean key from config. If no boolean key having same section and
     * name exists, a new one with the default value is put into the config.
     */
    protected final Key<Boolean> getBoolean(String section, String name, boolean defaultValue) {
        final Optional<Key> optional = configHandler.getKey(section, name);

        final Key<Boolean> key;
        if (optional.isPresent() && optional.get().valueClass() == BooleanKey.VALUE_CLASS) {
            key = optional.get();
        } else {
            key = configHandler.putBoolean(section, name, defaultValue);
        }

        keyWrappers.add(new KeyWrapper(section, name, key));

        return key;
    }

    /**
     * Retrieves string key from config. If no string key having same section and
     * name exists, a new one with the default value is put into the config.
     */
    protected final Key<String> getString(String section, String name, String defaultValue) {
        final Optional<Key> optional = configHandler.getKey(section, name);

        final Key<String> key;
        if (optional.isPresent() && optional.get().valueClass() == StringKey.VALUE_CLASS) {
            key = optional.get();
        } else {
            key = configHandler.putString(section, name, defaultValue);
        }

        keyWrappers.add(new KeyWrapper(section, name, key));

        return key;
    }

    /**
     * Retrieves string list from config. If no list key having same section and
     * name exists, a new empty one is put into the config.
     */
    @SuppressWarnings("unchecked")
    protected final List<String> getList(String section, String name) {
        final Optional<Key> optional = configHandler.getKey(section, name);

        final Key<List<String>> key;
        if (optional.isPresent() && optional.get().valueClass() == ListKey.VALUE_CLASS) {
            key = optional.get();
        } else {
            key = configHandler.putList(section, name, new ArrayList<>());
        }

        keyWrappers.add(new KeyWrapper(section, name, key));

        return key.value();
    }

    /** Returns handler associated with this config. */
    public final ConfigHandler getConfigHandler() {
        return configHandler;
    }

    /**
     * Saves this external config instance into specified stream. Implemented
     * using {@link ConfigHandler}.
     */
    final void save(OutputStream out) throws IOException {
        LOGGER.finer("saving config, key count: " + keyWrappers.size());

        // After clearing, only keys requested through the getters are written back.
        configHandler.clear();

        keyWrappers.forEach(w -> configHandler.putKey(w.section, w.name, w.key));

        configHandler.save(out);
    }

    /** Wrapper class for keys obtained from external config. */
    private static class KeyWrapper {
        private final String section, name;
        private final Key key;

        private KeyWrapper(String section, String name, Key key) {
            this.section = section;
            this.name = name;
            this.key = key;
        }
    }
}
