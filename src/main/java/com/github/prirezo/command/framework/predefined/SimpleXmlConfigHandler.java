/*
 * Reads and writes the configuration as line-oriented XML-like text. The file is parsed one
 * trimmed line at a time, so every tag must sit on its own line, and anything outside the
 * recognised shapes is logged and skipped. parse is a small state machine: the current section
 * name and an open list being collected decide how each line is read, and values go into storage
 * through the put methods. save sorts each section's keys by type and then by name, and writes
 * them between <config> and </config> so that parse can read the result back.
 */
package com.github.prirezo.command.framework.predefined;

import com.github.prirezo.command.framework.stuff.ConfigHandler;
import com.github.prirezo.command.framework.util.key.BooleanKey;
import com.github.prirezo.command.framework.util.key.IntKey;
import com.github.prirezo.command.framework.util.key.Key;
import com.github.prirezo.command.framework.util.key.ListKey;
import com.github.prirezo.command.framework.util.key.StringKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple (and potentially fast) ConfigHandler that writes and reads config to/from simple XML file.
 * File isn't required to be actually XML, and parser will successfully read/write things like:
 *
 * <pre>
 * {@code
 * Where there is a shadow there is light somewhere!
 * <config>
 * <section name="main">
 * <int name="someNumber" value="42"/>
 * <list name="someStrings">
 * <item value="Hello!"/>
 * </list>
 * <not supported="but won't cause"/>
 * </section>
 * </config>
 * Sherlock Holmes
 * }
 * </pre>
 */
public class SimpleXmlConfigHandler extends ConfigHandler {
    private static final Logger LOGGER = Logger.getLogger(SimpleXmlConfigHandler.class.getName());

    @Override
    public String extension() {
        return "xml";
    }

    private static final String INDENTATION = "    ";

    private static final String INT_TAG    = "int";
    private static final String BOOL_TAG   = "bool";
    private static final String STRING_TAG = "string";
    private static final String LIST_TAG   = "list";
    private static final String ITEM_TAG   = "item";

    /**
     * Each pattern has to match a whole trimmed line. The greedy groups depend on escape having
     * turned any quote inside a name or value into an entity, so the closing quote the pattern
     * needs is the real one.
     */
    private static final Pattern SECTION_PATTERN    = Pattern.compile("<section\\s+name=\"(.*)\"\\s*>");
    /**
     * Group 1 is the tag name, which parsePrimitive checks against INT_TAG, BOOL_TAG and
     * STRING_TAG. No whitespace is required before "value".
     */
    private static final Pattern PRIMITIVE_PATTERN  = Pattern.compile("<(.*)\\s+name=\"(.*)\"\\s*value=\"(.*)\"\\s*/>");
    private static final Pattern LIST_PATTERN       = Pattern.compile("<list\\s+name=\"(.*)\"\\s*>");
    private static final Pattern ITEM_PATTERN       = Pattern.compile("<item\\s+value=\"(.*)\"\\s*/>");

    private static class EscapePair {
        private final String character;
        private final String replacement;

        private EscapePair(String character, String replacement) {
            this.character = character;
            this.replacement = replacement;
        }
    }

    /**
     * escape replaces "&" first, so the "&" of entities added later is not escaped again. unescape
     * walks backwards, so "&amp;" is decoded last. Literal text "&lt;" is saved as "&amp;lt;" and
     * reads back as "&lt;", not "<".
     */
    private static final EscapePair[] ESCAPE_PAIRS = {
        new EscapePair("&", "&amp;"),
        new EscapePair("\"", "&quot;"),
        new EscapePair("'", "&apos;"),
        new EscapePair("<", "&lt;"),
        new EscapePair(">", "&gt;")
    };

    /**
     * Applies the pairs in array order; e.g. a<"b> becomes a&lt;&quot;b&gt;.
     */
    private String escape(String str) {
        for (int i = 0; i < ESCAPE_PAIRS.length; ++i) {
            str = str.replace(ESCAPE_PAIRS[i].character, ESCAPE_PAIRS[i].replacement);
        }

        return str;
    }

    private String unescape(String str) {
        for (int i = ESCAPE_PAIRS.length - 1; i >= 0; --i) {
            str = str.replace(ESCAPE_PAIRS[i].replacement, ESCAPE_PAIRS[i].character);
        }

        return str;
    }

    /**
     * Stores one parsed value under section and name. An int that fails to parse is logged at FINE
     * and not stored. Any bool text other than "true" (in any case) is stored as false, and an
     * unknown tag is logged and dropped.
     */
    private void parsePrimitive(String tag, String section, String name, String value) {
        LOGGER.finer(() -> "parsing " + tag + ": name='" + name + "', value = '" + value + "'");

        switch (tag) {
            case INT_TAG: {
                try {
                    putInt(section, name, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    LOGGER.log(Level.FINE, "failed to parse '" + section + "." + name + "'", e);
                }

                break;
            }
            case BOOL_TAG: {
                putBoolean(section, name, Boolean.parseBoolean(value));
                break;
            }
            case STRING_TAG: {
                putString(section, name, value);
                break;
            }
            default: {
                LOGGER.warning("unknown primitive tag '" + tag + "'");
                break;
            }
        }
    }

    @Override
    public void parse(InputStream in) throws IOException {
        // Decoded as UTF-8, the same charset save writes with. The stream is not closed here.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));

        String line;
        // A non-null list means a <list> line has opened and items are being collected until
        // </list>. listName and section travel with it.
        List<String> list = null;
        String listName = null;
        String section = null;

        while ((line = bufferedReader.readLine()) != null) {
            line = line.trim();

            if (line.isEmpty()) {
                continue;
            }

            // Reading stops at </config>, so text after it is never looked at; text before
            // <config> hits the section check below and is only logged.
            if (line.equals("</config>")) {
                break;
            }

            // Checked before every other case, so while a list is open only </list> and item lines
            // count; a </section> line there is logged as a bad item.
            if (list != null) {
                if (line.equals("</list>")) {
                    // The finished list is stored only when </list> is reached, so a list still
                    // open at end of input is lost.
                    putList(section, listName, list);
                    list = null;
                    listName = null;
                } else {
                    Matcher matcher = ITEM_PATTERN.matcher(line);

                    if (matcher.matches()) {
                        list.add(unescape(matcher.group(1)));
                    } else {
                        LOGGER.warning("expected list item; got '" + line + "'");
                    }
                }

                continue;
            }

            if (line.equals("<config>")) {
                continue;
            }

            // Outside a section, the only useful line is a section start, so a key line here is
            // logged and dropped.
            if (section == null) {
                Matcher matcher = SECTION_PATTERN.matcher(line);

                if (!matcher.matches()) {
                    LOGGER.warning("expected start of section; got '" + line + "'");
                } else {
                    section = unescape(matcher.group(1));
                    LOGGER.finer("parsing section '" + section + "'");
                }

                continue;
            }

            if (line.equals("</section>")) {
                section = null;
                continue;
            }

            // An empty list is written as a self-closing tag and is skipped here, so it is never
            // stored and reading it back does not recreate the key.
            if (line.startsWith("<list") && line.endsWith("/>")) {
                LOGGER.finer("skipping empty list");
                continue;
            }

            Matcher matcher = PRIMITIVE_PATTERN.matcher(line);

            if (matcher.matches()) {
                String tag = matcher.group(1);
                String name = unescape(matcher.group(2));
                String value = unescape(matcher.group(3));

                parsePrimitive(tag, section, name, value);
            } else {
                matcher = LIST_PATTERN.matcher(line);

                if (matcher.matches()) {
                    list = new ArrayList<>();
                    listName = unescape(matcher.group(1));
                } else {
                    LOGGER.warning("expected end of section, primitive or list; got '" + line + "'");
                }
            }
        }
    }

    /**
     * Gives the keys of a section a fixed order: ints, then bools, then strings, then lists, then
     * keys of any other value class, and within each group by name ignoring case. For int "b",
     * string "A" and int "a" the order is a, b, A.
     */
    private static class KeyWrapper implements Comparable<KeyWrapper> {
        private static final int INT = 1;
        private static final int BOOL = 2;
        private static final int STRING = 3;
        private static final int LIST = 4;
        private static final int UNKNOWN = 5;

        /**
         * Compares value classes by identity, so only the four exact classes get a type ordinal
         * and everything else gets UNKNOWN.
         */
        private static int ordinalOf(Key key) {
            Class clazz = key.valueClass();

            if (clazz == IntKey.VALUE_CLASS) {
                return INT;
            }

            if (clazz == BooleanKey.VALUE_CLASS) {
                return BOOL;
            }

            if (clazz == StringKey.VALUE_CLASS) {
                return STRING;
            }

            if (clazz == ListKey.VALUE_CLASS) {
                return LIST;
            }

            return UNKNOWN;
        }

        private final String name;
        private final Key key;
        private final int ordinal;

        private KeyWrapper(String name, Key key) {
            this.name = name;
            this.key = key;

            ordinal = ordinalOf(key);
        }

        @Override
        public int compareTo(KeyWrapper that) {
            if (this.ordinal == that.ordinal) {
                return this.name.compareToIgnoreCase(that.name);
            }

            // The ordinals run from 1 to 5, so subtracting them cannot overflow.
            return this.ordinal - that.ordinal;
        }
    }

    /**
     * Writes one self-closing line indented by two levels, e.g. <int name="someNumber"
     * value="42"/>. The value goes through toString and escape, the same text PRIMITIVE_PATTERN
     * and parsePrimitive read back.
     */
    private void savePrimitive(StringBuilder builder, String tagName, KeyWrapper wrapper) {
        LOGGER.finer(() -> "saving " + tagName + ": name='" + wrapper.name +
                "', value = '" + wrapper.key.value().toString() + "'");

        builder.append(INDENTATION).append(INDENTATION)

                .append('<')
                .append(tagName)
                .append(" name=\"")
                .append(escape(wrapper.name))
                .append("\" value=\"")
                .append(escape(wrapper.key.value().toString()))
                .append("\"/>\n");
    }

    /**
     * An empty list becomes a self-closing tag. Otherwise each item goes on its own line indented
     * one level deeper, followed by a closing </list> line, matching the list handling in parse.
     */
    private void saveList(StringBuilder builder, KeyWrapper wrapper) {
        LOGGER.finer(() -> "saving list '" + wrapper.name);

        builder.append(INDENTATION).append(INDENTATION)

                .append('<')
                .append(LIST_TAG)
                .append(" name=\"")
                .append(escape(wrapper.name))
                .append('"');

        List<String> list = (List<String>) wrapper.key.value();

        if (list.isEmpty()) {
            builder.append("/>\n");
            return;
        }

        builder.append(">\n");

        for (String s : list) {
            builder.append(INDENTATION).append(INDENTATION).append(INDENTATION)

                    .append('<')
                    .append(ITEM_TAG)
                    .append(" value=\"")
                    .append(escape(s))
                    .append("\"/>\n");
        }

        builder.append(INDENTATION).append(INDENTATION)
                .append("</")
                .append(LIST_TAG)
                .append(">\n");
    }

    /**
     * Keys are wrapped so they can be sorted. A key whose ordinal is UNKNOWN is logged and not
     * written, so it is absent after the file is read back.
     */
    private void saveSection(StringBuilder builder, Section section) {
        LOGGER.finer(() -> "saving section '" + section.name + "'");

        builder.append(INDENTATION).append("<section name=\"").append(escape(section.name)).append("\">\n");

        section.map.entrySet().stream()
                .map(e -> new KeyWrapper(e.getKey(), e.getValue()))
                .sorted()
                .forEach(w -> {
                    switch (w.ordinal) {
                        case KeyWrapper.INT: {
                            savePrimitive(builder, INT_TAG, w);
                            break;
                        }
                        case KeyWrapper.BOOL: {
                            savePrimitive(builder, BOOL_TAG, w);
                            break;
                        }
                        case KeyWrapper.STRING: {
                            savePrimitive(builder, STRING_TAG, w);
                            break;
                        }
                        case KeyWrapper.LIST: {
                            saveList(builder, w);
                            break;
                        }
                        default: {
                            LOGGER.warning("unknown key: name='" + w.name + "', class='" + w.key.valueClass() + "'");
                        }
                    }
                });

        builder.append(INDENTATION).append("</section>\n");
    }

    @Override
    protected void save(OutputStream out, List<Section> sections) throws IOException {
        StringBuilder builder = new StringBuilder("<config>\n");

        sections.forEach(s -> saveSection(builder, s));

        builder.append("</config>");

        out.write(builder.toString().getBytes(StandardCharsets.UTF_8));
    }
}
