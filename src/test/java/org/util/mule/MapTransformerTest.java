/*
 * Every transformer gets the shared context through setMuleContext before transform runs. Helpers
 * build MapPutTasks guarded by an optional MapFilter, and MapTransformers over a task list. The
 * tests pin down task order, the clone and matchAll flags, and the order of the fixed task slots
 * used with createNew. They also cover the filter's not flag and IsoMapTransformer mapping ISOMsg
 * fields to prefixed f keys and back, with the prefix chosen by regex rules.
 */
package org.util.mule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.util.mule.MapTasksTest.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.jpos.iso.ISOMsg;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleContext;
import org.mule.api.transformer.TransformerException;
import org.mule.context.DefaultMuleContextFactory;
import org.util.mule.filter.MapFilter;
import org.util.mule.transformer.IMapTransformTask;
import org.util.mule.transformer.IsoMapTransformer;
import org.util.mule.transformer.MapPutTask;
import org.util.mule.transformer.MapRegexPutTask;
import org.util.mule.transformer.MapRegexReplaceTask;
import org.util.mule.transformer.MapRemoveTask;
import org.util.mule.transformer.MapTransformer;

/** MapTransformer, MapFilter and IsoMapTransformer in a started Mule runtime. */
public class MapTransformerTest {
    /**
     * Started once before all tests and disposed after them.
     */
    private static MuleContext context;

    @BeforeClass
    public static void startMule() throws Exception {
        context = new DefaultMuleContextFactory().createMuleContext();
        context.start();
    }

    @AfterClass
    public static void stopMule() {
        context.dispose();
    }

    /**
     * A null filter lets the task always run.
     */
    private static MapPutTask put(MapFilter filter, Object... kv) {
        MapPutTask task = new MapPutTask();
        task.setProperties(map(kv));
        task.setFilter(filter);
        return task;
    }

    private static MapFilter filter(String source, String pattern) {
        MapFilter f = new MapFilter();
        f.setSource(source);
        f.setPattern(pattern);
        return f;
    }

    private static MapTransformer transformer(IMapTransformTask... tasks) throws Exception {
        MapTransformer t = new MapTransformer();
        t.setMuleContext(context);
        t.setTasks(new ArrayList<IMapTransformTask>(Arrays.asList(tasks)));
        return t;
    }

    @Test
    public void tasksRunInOrderOnACopy() throws Exception {
        // b becomes x-1, and the filtered task is skipped because x does not match ^z. The third
        // task reads the updated b to make x-1-2.
        MapTransformer t = transformer(put(null, "b", "{a}-1"), put(filter("{a}", "^z"), "c", "skipped"),
                put(null, "b", "{b}-2"));
        Map<String, Object> in = map("a", "x");
        Map out = (Map) t.transform(in);
        assertEquals("x-1-2", out.get("b"));
        assertFalse(out.containsKey("c"));
        // By default the transformer works on a copy, so the input map is left unchanged.
        assertEquals(map("a", "x"), in);

        t.setClone(false);
        // With clone off, the same map is returned and edited.
        assertTrue(t.transform(in) == in);
        assertEquals("x-1-2", in.get("b"));
    }

    @Test
    public void matchAllFalseStopsAfterTheFirstTaskThatRuns() throws Exception {
        MapTransformer t = transformer(put(filter("{a}", "^z"), "b", "1"), put(null, "c", "2"), put(null, "d", "3"));
        t.setMatchAll(false);
        // A task skipped by its filter does not count. The task for c runs and ends the list, so d
        // is never set.
        assertEquals(map("a", "x", "c", "2"), t.transform(map("a", "x")));
    }

    @Test
    public void createNewAndFixedTasksInTheirOrder() throws Exception {
        MapTransformer t = transformer(put(null, "a", "1"));
        t.setCreateNew(true);
        t.setPutTask(put(null, "b", "{a}-put", "x", "y"));
        MapRegexReplaceTask replace = new MapRegexReplaceTask();
        replace.setProperties(map("b", "{b},-put,-replaced"));
        t.setRegexReplaceTask(replace);
        MapRegexPutTask regexPut = new MapRegexPutTask();
        regexPut.setProperties(map("c", "{b},replaced$,ok,no"));
        t.setRegexPutTask(regexPut);
        MapRemoveTask retain = new MapRemoveTask();
        retain.setKeys(new HashSet<Object>(Arrays.asList("a", "b", "c")));
        retain.setRevert(true);
        t.setRetainTask(retain);
        MapRemoveTask remove = new MapRemoveTask();
        remove.setKeys(new HashSet<Object>(Arrays.asList("a")));
        t.setRemoveTask(remove);
        // Traced order: the list task sets a to 1, and the put task makes b 1-put and x y. The
        // replace gives 1-replaced, the regex put sets c to ok, retain drops x and remove drops a.
        // createNew starts from a new map, so a source that is not a map is accepted.
        assertEquals(map("b", "1-replaced", "c", "ok"), t.transform("not a map"));
    }

    @Test
    public void nonMapSourceIsRefused() throws Exception {
        try {
            // Without createNew, a source that is not a map is refused with a TransformerException
            // naming java.util.Map.
            transformer().transform("text");
            fail();
        } catch (TransformerException e) {
            assertTrue(e.getMessage().contains("java.util.Map"));
        }
    }

    @Test
    public void filterAcceptsRejectsAndInverts() {
        DefaultMuleMessage msg = new DefaultMuleMessage(map("code", "00"), context);
        assertTrue(filter("{code}", "^00$").accept(msg));
        MapFilter rejects = filter("{code}", "^05$");
        assertFalse(rejects.accept(msg));
        rejects.setNot(true);
        assertTrue(rejects.accept(msg));
        // A filter with no source rejects the message.
        assertFalse(filter(null, "0").accept(msg));
    }

    @Test
    public void isoToMapAndBack() throws Exception {
        IsoMapTransformer t = new IsoMapTransformer();
        t.setMuleContext(context);
        t.setPropertyPrefix("in_");
        ISOMsg iso = new ISOMsg("0200");
        iso.set(11, "230885");
        iso.set(52, new byte[] { 1, 2 });
        // Each field n becomes the prefix plus f plus n, and binary fields stay byte arrays. The
        // prefix is stored under iso_map_prefix for the reverse direction.
        Map m = (Map) t.transform(iso);
        assertEquals("0200", m.get("in_f0"));
        assertEquals("230885", m.get("in_f11"));
        assertTrue(m.get("in_f52") instanceof byte[]);
        assertEquals("in_", m.get("iso_map_prefix"));
        // The input type picks the direction, so a Map is turned back into an ISOMsg.
        ISOMsg back = (ISOMsg) t.transform(m);
        assertEquals("230885", back.getString(11));
        assertEquals(2, back.getBytes(52).length);
    }

    @Test
    public void prefixRulesChooseThePrefix() throws Exception {
        IsoMapTransformer t = new IsoMapTransformer();
        t.setMuleContext(context);
        // The rule form matches the regex put task. MTI 0800 fails ^02 and matches ^08, so the ISO
        // fields get net_.
        t.setIsoToMapRegexPrefix("{0},^02,req_,^08,net_,other_");
        t.setMapToIsoRegexPrefix("{direction},^out$,res_,req_");
        ISOMsg iso = new ISOMsg("0800");
        iso.set(11, "1");
        assertEquals("1", ((Map) t.transform(iso)).get("net_f11"));
        // direction out selects res_, so field 11 comes from res_f11 and req_f11 is ignored.
        ISOMsg back = (ISOMsg) t.transform(map("direction", "out", "res_f11", "7", "req_f11", "8"));
        assertEquals("7", back.getString(11));
        try {
            t.transform(42);
            fail();
        } catch (TransformerException e) {
            // neither an ISOMsg nor a Map
        }
    }
}
