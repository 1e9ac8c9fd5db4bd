/*
 * Checks the handler's text format directly. Values put into a handler and saved must parse back
 * unchanged, including characters XML must escape. Parsing must skip text outside the known
 * elements, unknown elements and ints that do not parse, while keeping the valid entries around
 * them.
 */
package com.github.prirezo.command.framework.predefined;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class SimpleXmlConfigHandlerTest {
    /**
     * Encodes the text as UTF-8, the same encoding the round-trip test saves and reads with.
     */
    private static SimpleXmlConfigHandler parse(String text) throws IOException {
        final SimpleXmlConfigHandler handler = new SimpleXmlConfigHandler();
        handler.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return handler;
    }

    @Test
    void savedValuesParseBackWithEscapedCharacters() throws IOException {
        // Mixes quotes, angle brackets, an ampersand, an already escaped entity and a non-ASCII
        // letter. Escaping must therefore be applied exactly once on save and undone exactly once
        // on parse.
        final String odd = "a \"b\" <c> & 'd' &lt; ü";
        final SimpleXmlConfigHandler handler = new SimpleXmlConfigHandler();
        // The same text serves as section, key and value, so names must survive escaping too.
        handler.putString(odd, odd, odd);
        handler.putInt("main", "n", -5);
        handler.putBoolean("main", "b", true);
        handler.putList("main", "l", List.of(odd, "x"));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        handler.save(out);

        final SimpleXmlConfigHandler back = parse(out.toString(StandardCharsets.UTF_8));

        assertEquals(odd, back.getKey(odd, odd).orElseThrow().value());
        assertEquals(-5, back.getKey("main", "n").orElseThrow().value());
        assertEquals(true, back.getKey("main", "b").orElseThrow().value());
        assertEquals(List.of(odd, "x"), back.getKey("main", "l").orElseThrow().value());
    }

    @Test
    void parsingSkipsUnknownLinesAndBadInts() throws IOException {
        // Free text before and after the config root, an unsupported float type and junk inside
        // the list must all be ignored.
        final SimpleXmlConfigHandler handler = parse("Where there is a shadow\n<config>\n<section name=\"main\">\n"
                + "<int name=\"bad\" value=\"4x\"/>\n<int name=\"good\" value=\"42\"/>\n"
                + "<not supported=\"here\"/>\n<float name=\"f\" value=\"1.5\"/>\n"
                + "<list name=\"l\">\n<item value=\"one\"/>\n<junk/>\n</list>\n"
                + "<string name=\"s\" value=\"after\"/>\n</section>\n</config>\nSherlock Holmes\n");

        // A bad int is dropped instead of failing the whole parse, and the entries after it still
        // load.
        assertFalse(handler.getKey("main", "bad").isPresent());
        assertFalse(handler.getKey("main", "f").isPresent());
        assertEquals(42, handler.getKey("main", "good").orElseThrow().value());
        assertEquals(List.of("one"), handler.getKey("main", "l").orElseThrow().value());
        assertEquals("after", handler.getKey("main", "s").orElseThrow().value());
    }
}
