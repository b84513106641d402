/*
 * Exercises the XML helpers. XmlReader parses a string or a file into root attributes, child texts
 * and a TreeXml of TreeNodeXml nodes. XmlWriter writes a tree or a raw string to a path and
 * renders a reader back to text, and TreeNodeXml edits its children by index. Files go into a
 * TemporaryFolder, so each test starts with an empty directory. The write test checks reader and
 * writer against each other: both written files must render exactly like the in-memory string.
 */
package org.util.jdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.util.ftp.FtpClientTest;

public class XmlTest {
    /**
     * The two branch elements share a name and differ only in their city attribute, so the tests
     * can pick the second one by attribute value or by index.
     */
    private static final String XML = "<bank code=\"VN\" id=\"1\"><name>ABC</name>"
            + "<branch city=\"HN\">Ha Noi</branch><branch city=\"HCM\">Sai Gon</branch></bank>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsAStringOrAFile() throws Exception {
        XmlReader reader = XmlReader.getInstance(XML);
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("code", "VN");
        attributes.put("id", "1");
        // Compared as maps, so only the root's own attributes count and their order does not.
        assertEquals(attributes, reader.getAttributes());
        assertEquals("ABC", reader.getChildText("name"));
        // The match is the second branch, so the lookup has to compare the attribute rather than
        // take the first branch of that name.
        assertEquals("Sai Gon", reader.getChildTextByAttribute("branch", "city", "HCM"));
        // The first c has no k attribute, so the lookup must pass over it instead of failing; an
        // absent child name gives null.
        XmlReader partial = XmlReader.getInstance("<b><c>x</c><c k=\"1\">y</c></b>");
        assertEquals("y", partial.getChildTextByAttribute("c", "k", "1"));
        assertNull(partial.getChildText("d"));

        File file = tmp.newFile("bank.xml");
        Files.write(file.toPath(), XML.getBytes());
        TreeXml tree = XmlReader.getInstance(file).getTreeXml();
        StringBuilder names = new StringBuilder();
        for (TreeNodeXml node : tree.toList()) names.append(node.getName()).append(' ');
        // The root comes first, then its children in document order, each name followed by a
        // space.
        assertEquals("bank name branch branch ", names.toString());
        assertEquals("HCM", tree.getRootElement().getChildren("branch").get(1).getAttributeValue("city"));

        try {
            XmlReader.getInstance(new File(tmp.getRoot(), "missing.xml"));
            fail();
        } catch (Exception e) {
            // Reading a file that does not exist throws, with a message ending in the file name
            // followed by not exist.
            assertTrue(e.getMessage().endsWith("missing.xml not exist"));
        }
    }

    @Test
    public void writtenFilesReadBackTheSame() throws Exception {
        String fromTree = new File(tmp.getRoot(), "tree.xml").getPath();
        XmlWriter.write(XmlReader.getInstance(XML).getTreeXml(), fromTree);
        String fromString = new File(tmp.getRoot(), "string.xml").getPath();
        XmlWriter.write(XML, fromString);
        assertFalse(FtpClientTest.opened(tmp.getRoot()));
        String expected = XmlWriter.toString(XmlReader.getInstance(XML));
        assertEquals(expected, XmlWriter.toString(XmlReader.getInstance(new File(fromTree))));
        assertEquals(expected, XmlWriter.toString(XmlReader.getInstance(new File(fromString))));
        // Shows the rendering format: CRLF line breaks and two-space indentation for child
        // elements.
        assertTrue(expected.contains("\r\n  <name>ABC</name>\r\n"));
    }

    @Test
    public void readersFromTwoThreadsStayApart() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<String>> names = new ArrayList<Future<String>>();
        // 2000 distinct root names over two threads: if parsing shared state between threads, some
        // future would return another task's name. Futures are checked in submission order.
        for (int i = 0; i < 2000; i++) {
            String xml = "<r" + i + "/>";
            names.add(pool.submit(() -> XmlReader.getInstance(xml).getName()));
        }
        for (int i = 0; i < names.size(); i++) assertEquals("r" + i, names.get(i).get());
        pool.shutdown();
    }

    @Test
    public void insertAndRemoveChildren() {
        TreeNodeXml root = new TreeNodeXml("root");
        root.insertChildAt(0, new TreeNodeXml("b"));
        root.insertChildAt(0, new TreeNodeXml("a"));
        // Index 2 equals the current child count, so c is appended; the children are then a, b, c,
        // and removing index 1 leaves a, c.
        root.insertChildAt(2, new TreeNodeXml("c"));
        root.removeChildAt(1);
        assertEquals("a", root.getChildren().get(0).getName());
        assertEquals("c", root.getChildren().get(1).getName());
        try {
            // Index 5 is past the two children, so the insert throws IndexOutOfBoundsException and
            // leaves the list unchanged.
            root.insertChildAt(5, new TreeNodeXml("x"));
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals(2, root.getNumberOfChildren());
        }
    }
}
