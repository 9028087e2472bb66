/*
 * Checks that JSON text parses through JsonSerializer.toPrimitive into a GPrimitive tree that can
 * be read by key and index and serialized back to the same text, that bad input gives null instead
 * of a tree, and that CoreFactory.createLocation keeps every argument in its own getter. The JSON
 * tests need no Android runtime, so the class runs on plain JUnit without Robolectric.
 */
package com.briroto.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briroto.android.lib.json.JsonSerializer;

import org.junit.Test;

/**
 * JSON text through JsonParser into a Primitive tree and back through JsonSerializer, and the
 * location CoreFactory builds.
 */
public class FoundationTypesTest
{
    @Test
    public void jsonParsesIntoPrimitivesAndWritesBackUnchanged()
    {
        // The input has no whitespace and fixed key order, so the round trip at the end can
        // compare whole strings; it mixes escapes, nested and empty containers, a null and every
        // scalar kind.
        String text = "{\"s\":\"a \\\"q\\\" \\\\ \\n\\t end\",\"l\":9007199254740993,\"neg\":-42,"
            + "\"d\":-0.25,\"t\":true,\"f\":false,\"n\":null,"
            + "\"obj\":{\"inner\":{\"deep\":[1,[2,[]],{\"k\":\"v\"}]},\"empty\":{}},\"arr\":[\"x\",1.5,false,null]}";
        GPrimitive root = JsonSerializer.toPrimitive(text);

        assertTrue(root.isObject());
        // There are nine keys: s, l, neg, d, t, f, n, obj and arr.
        assertEquals(9, root.size());
        assertEquals("a \"q\" \\ \n\t end", root.getString("s"));
        // 9007199254740993 is 2^53 + 1, which a double cannot hold exactly, so this value survives
        // only if the parser keeps whole numbers as longs.
        assertTrue(root.get("l").isLong());
        assertEquals(9007199254740993L, root.getLong("l"));
        assertEquals(-42L, root.getLong("neg"));
        // The raw type codes for a double and a boolean are pinned as the parser reports them.
        assertEquals(4, root.get("d").type());
        assertEquals(-0.25, root.getDouble("d"), 0.0);
        assertTrue(root.getBool("t"));
        assertEquals(16, root.get("f").type());
        assertFalse(root.getBool("f"));
        // A JSON null is still a present key whose value reports isNull, not a missing key.
        assertTrue(root.hasKey("n"));
        assertTrue(root.get("n").isNull());

        GPrimitive deep = root.get("obj").get("inner").get("deep");
        assertTrue(deep.isArray());
        assertEquals(3, deep.size());
        assertEquals(1L, deep.get(0).getLong());
        assertEquals(2L, deep.get(1).get(0).getLong());
        // The innermost empty array keeps its array kind even though it has size 0.
        assertEquals(0, deep.get(1).get(1).size());
        assertTrue(deep.get(1).get(1).isArray());
        assertEquals("v", deep.get(2).getString("k"));
        assertTrue(root.get("obj").get("empty").isObject());
        GPrimitive arr = root.get("arr");
        assertEquals("x", arr.getString(0));
        assertEquals(1.5, arr.getDouble(1), 0.0);
        assertFalse(arr.get(2).getBool());
        assertTrue(arr.get(3).isNull());

        // This passes only if the tree keeps keys in insertion order and the serializer writes the
        // same escapes and no whitespace.
        assertEquals(text, JsonSerializer.toString(root));
    }

    @Test
    public void jsonArrayRootAndUnicodeEscapes()
    {
        // Whitespace around tokens is skipped, and a top-level array is accepted as the root.
        GPrimitive root = JsonSerializer.toPrimitive(" [ {\"a\" : [ ] } , \"\\u00e9\\ud83d\\ude00\" , -3 ] ");
        assertTrue(root.isArray());
        assertEquals(3, root.size());
        assertEquals(0, root.get(0).get("a").size());
        assertEquals("\u00e9\ud83d\ude00", root.getString(1));
        assertEquals("[{\"a\":[]},\"\u00e9\ud83d\ude00\",-3]", JsonSerializer.toString(root));
    }

    @Test
    public void malformedJsonGivesNoTree()
    {
        // Each string breaks a different rule: empty input, a bare word, a trailing comma, a
        // missing colon, a missing comma, an unclosed string, and a non-string key.
        String[] bad = { "", "nope", "{\"a\":1,", "{\"a\" 1}", "[1 2]", "{\"a\":\"open}", "{1:2}" };
        for (String text : bad)
        {
            // The text is the assertion message, so a failure names the input that still parsed.
            assertNull(text, JsonSerializer.toPrimitive(text));
        }
    }

    @Test
    public void createLocationKeepsEachValueInItsPlace()
    {
        // Each argument has a distinct value, so two swapped fields would fail an assertion.
        GLocation location = CoreFactory.createLocation(1234567890123L, 47.5, -122.25, 5f, 120f, 270f, 13.5f, 8f);
        assertEquals(1234567890123L, location.getTime());
        assertEquals(47.5, location.getLatitude(), 0.0);
        assertEquals(-122.25, location.getLongitude(), 0.0);
        assertEquals(5f, location.getHAccuracy(), 0f);
        assertEquals(120f, location.getAltitude(), 0f);
        assertEquals(270f, location.getBearing(), 0f);
        assertEquals(13.5f, location.getSpeed(), 0f);
        assertEquals(8f, location.getVAccuracy(), 0f);
    }
}
