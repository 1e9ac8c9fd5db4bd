/*
 * Keeps configuration keys in memory as a two-level map from section name to key name to typed
 * Key, and leaves the file format to subclasses through extension, parse and save. Each put method
 * creates a typed key and stores it, replacing any key already under that section and name. It
 * returns the key so callers can later change its value with setValue. A null section name is
 * treated as the empty-string section. The public save method wraps each section in a Section and
 * hands them to the subclass sorted by name, so output order does not depend on HashMap iteration.
 */
package com.github.prirezo.command.framework.stuff;

import com.github.prirezo.command.framework.util.key.BooleanKey;
import com.github.prirezo.command.framework.util.key.IntKey;
import com.github.prirezo.command.framework.util.key.Key;
import com.github.prirezo.command.framework.util.key.ListKey;
import com.github.prirezo.command.framework.util.key.StringKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Parses config and holds its keys grouped by sections.<br>
 * Sections are passed to the implementation sorted by name when saving.<br><br>
 *
 * New keys can be added using one of the put methods.
 */
public abstract class ConfigHandler {
    private static final Logger LOGGER = Logger.getLogger(ConfigHandler.class.getName());

    /**
     * The outer keys are section names and are never null, as getSection shows. Inner maps are
     * created on first access and are removed only by clear.
     */
    private final Map<String, Map<String, Key>> sectionNameKeyMap = new HashMap<>();

    public abstract String extension();

    public abstract void parse(InputStream in) throws IOException;

    protected abstract void save(OutputStream out, List<Section> sections) throws IOException;

    /**
     * Read-only view handed to the subclass save method. Its map is the live inner map, not a
     * copy.
     */
    protected static final class Section {
        public final String name;
        public final Map<String, Key> map;

        private Section(String name, Map<String, Key> map) {
            // Turns a null name into an empty one, although names coming from the outer map are
            // already non-null.
            this.name = name == null? "" : name;
            this.map = map;
        }
    }

    public final void save(OutputStream out) throws IOException {
        var sections =
                sectionNameKeyMap.
                        entrySet().
                        stream().
                        map(e -> new Section(e.getKey(), e.getValue())).
                        sorted(Comparator.comparing(section -> section.name)).
                        collect(Collectors.toList());
        save(out, sections);
    }

    public final void clear() {
        sectionNameKeyMap.clear();
    }

    /**
     * A missing section is created and stored empty. Even a getKey on an unknown section therefore
     * leaves an empty entry that save will later pass on.
     */
    private Map<String, Key> getSection(String section) {
        if (section == null) {
            section = "";
        }
        return sectionNameKeyMap.computeIfAbsent(section, s -> new HashMap<>());
    }

    public final void putKey(String section, String name, Key key) {
        getSection(section).put(name, key);
    }

    public final IntKey putInt(String section, String name, int value) {
        // The supplier keeps String.format from running unless FINEST logging is enabled.
        LOGGER.finest(() ->
                String.format("putting int: section = '%s', name = '%s', value = %d", section, name, value));
        var key = new IntKey(value);
        putKey(section, name, key);
        return key;
    }

    public final BooleanKey putBoolean(String section, String name, boolean value) {
        LOGGER.finest(() ->
                String.format("putting boolean: section = '%s', name = '%s', value = %s", section, name, value));
        var key = new BooleanKey(value);
        putKey(section, name, key);
        return key;
    }

    public final StringKey putString(String section, String name, String value) {
        LOGGER.finest(() ->
                String.format("putting string: section = '%s', name = '%s', value = '%s'", section, name, value));
        var key = new StringKey(value);
        putKey(section, name, key);
        return key;
    }

    public final ListKey putList(String section, String name, List<String> value) {
        LOGGER.finest(() ->
                String.format("putting list: section = '%s', name = '%s', value = [%s]",
                        section, name, String.join(", ", value)));
        // The list is joined with commas only for the log line. The key keeps the list reference
        // it was given.
        var key = new ListKey(value);
        putKey(section, name, key);
        return key;
    }

    /**
     * Returns empty when the name is absent from that section. As a side effect, a missing section
     * is created empty.
     */
    public final Optional<Key> getKey(String section, String name) {
        return Optional.ofNullable(getSection(section).get(name));
    }
}
