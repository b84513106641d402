/*
 * Tests the tasks that edit a message map in place. MapPutTask fills values from {key} templates,
 * MapRegexPutTask chooses a value by regex rules, MapRegexReplaceTask rewrites a value by regex,
 * and MapRemoveTask drops or keeps listed keys. EsbUtil's evalProperty and setProperty are also
 * called directly. The map helper is shared with MapTransformerTest.
 */
package org.util.mule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.util.mule.transformer.EsbUtil;
import org.util.mule.transformer.MapPutTask;
import org.util.mule.transformer.MapRegexPutTask;
import org.util.mule.transformer.MapRegexReplaceTask;
import org.util.mule.transformer.MapRemoveTask;

public class MapTasksTest {

    /**
     * Builds a map from alternating keys and values. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void putEvaluatesPlaceholders() throws Exception {
        MapPutTask task = new MapPutTask();
        // {card.no} reads into the nested map, {missing} becomes empty text, {_SYSDATE,yyyyMMdd}
        // formats the current date, and {_NULL} removes the key. The dollar sign and backslash in
        // name are copied literally, not read as regex replacement syntax.
        task.setProperties(map("out", "{name}/{card.no}/{#bank.name}/{missing}", "day", "{_SYSDATE,yyyyMMdd}",
                "gone", "{_NULL}"));
        Map<String, Object> msg = map("name", "A$1\\n", "card", map("no", "42"), "gone", "x");
        task.execute(msg);
        assertEquals("A$1\\n/42/ABC Bank/", msg.get("out"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), msg.get("day"));
        assertFalse(msg.containsKey("gone"));
    }

    @Test
    public void evalPropertyKeepsTheRawObject() {
        byte[] raw = { 1 };
        // A template that is exactly one placeholder returns the raw object, here a Date and the
        // very same array. With surrounding text the result is a string.
        assertTrue(EsbUtil.evalProperty("{_SYSDATE}", map()) instanceof Date);
        assertTrue(EsbUtil.evalProperty("{b}", map("b", raw)) == raw);
        assertEquals("x=5", EsbUtil.evalProperty("x={n}", map("n", 5)));
        assertEquals("x=$2\\", EsbUtil.evalProperty("x={n}", map("n", "$2\\")));
    }

    @Test
    public void setPropertyIntoSubMaps() throws Exception {
        Map<String, Object> msg = map("text", "t");
        EsbUtil.setProperty(msg, "a.b.c", "v", true);
        assertEquals(map("b", map("c", "v")), msg.get("a"));
        try {
            // A path step that meets a value which is not a map throws.
            EsbUtil.setProperty(msg, "text.x", "v", true);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("'text' is not a Map"));
        }
    }

    @Test
    public void regexPutRules() throws Exception {
        MapRegexPutTask task = new MapRegexPutTask();
        // Each rule is the key, then the source template, then pattern and value pairs, with an
        // optional lone default. A leading ! negates a pattern, $1 takes a group of the matching
        // pattern, and an escaped comma stays literal; a map entry uses its map key as the key.
        // For code 003, the rule ^00(digit) gives ok3 and ^9 fails, so mapped gets default. none
        // has no default and keeps kept. For $5, the unmatched optional group gives empty text.
        task.setProperties(Arrays.asList("kind,{code},^00(\\d),ok$1,!^9,not nine,other", "plain,{code}\\,x",
                map("mapped", "{code},^9,nine,default"), "none,{code},^9,nine", "price,{amount},^(x)?(.+)$,$1$2"));
        Map<String, Object> msg = map("code", "003", "none", "kept", "amount", "$5");
        task.execute(msg);
        assertEquals(map("code", "003", "kind", "ok3", "plain", "003,x", "mapped", "default", "none", "kept",
                "amount", "$5", "price", "$5"), msg);

        // 003 matches neither ^7 nor !^00 and there is no default, so kind keeps ok3 until
        // removeIfNull makes an unmatched rule remove the key.
        task.setProperties(Arrays.asList("kind,{code},^7,seven,!^00,not 00"));
        task.execute(msg);
        assertEquals("ok3", msg.get("kind"));
        task.setRemoveIfNull(true);
        task.execute(msg);
        assertFalse(msg.containsKey("kind"));

        // A pattern with no value after it is rejected.
        task.setProperties(map("bad", "{code},^0"));
        try {
            task.execute(msg);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("evalRegexMatch Error"));
        }
    }

    @Test
    public void regexReplaceWithEscapedComma() throws Exception {
        MapRegexReplaceTask task = new MapRegexReplaceTask();
        // The lookahead puts a comma after each digit that is followed by whole groups of three
        // digits up to the end, so 1500000 becomes 1,500,000. The empty replacement deletes the
        // whitespace.
        task.setProperties(map("amount", "{amount},(\\d)(?=(\\d{3})+$),$1\\,", "name", "{name},\\s+,"));
        Map<String, Object> msg = map("amount", "1500000", "name", "Nguyen Van An");
        task.execute(msg);
        assertEquals("1,500,000", msg.get("amount"));
        assertEquals("NguyenVanAn", msg.get("name"));
    }

    @Test
    public void removeOrKeepListedKeys() throws Exception {
        MapRemoveTask task = new MapRemoveTask();
        task.setKeys(new HashSet<Object>(Arrays.asList("a")));
        Map<String, Object> msg = map("a", 1, "b", 2, "c", 3);
        task.execute(msg);
        assertEquals(map("b", 2, "c", 3), msg);
        task.setKeys(new HashSet<Object>(Arrays.asList("b")));
        // With revert, the listed keys are the ones kept.
        task.setRevert(true);
        task.execute(msg);
        assertEquals(map("b", 2), msg);
    }
}
