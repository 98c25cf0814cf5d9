/*
 * Checks that the converters turn unparsable or null-like input into 0, empty text or false rather
 * than failing. It also checks that JSON parsed to a map blanks nulls, turns nested numbers into
 * text and gives an empty map for text that is not JSON.
 */
package com.quavitec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectConverterTest {

    @Test
    public void emptyFormsAndBadNumbersBecomeZeroOrBlank() {
        assertEquals(42, ObjectConverter.toInt("42"));
        assertEquals(0, ObjectConverter.toInt("null"));
        assertEquals(0, ObjectConverter.toInt("4x"));
        assertEquals("", ObjectConverter.toStr("[]"));
        assertEquals("", ObjectConverter.toStr("   "));
        assertFalse(ObjectConverter.toBoolean("1"));
    }

    @Test
    public void jsonNullsBecomeBlankAndNestedValuesAreConverted() {
        java.util.Map<String, Object> map = JsonUtils.toMap("{\"a\":null,\"b\":[1,{\"c\":2}]}");
        assertEquals("", map.get("a"));
        assertEquals("2", ((java.util.Map<?, ?>) ((java.util.List<?>) map.get("b")).get(1)).get("c"));
        assertEquals(0, JsonUtils.toMap("not json").size());
    }
}
