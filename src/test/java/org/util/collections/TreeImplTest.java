package org.util.collections;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TreeImplTest {

    @Test
    public void listsNodesInPreOrder() {
        TreeNodeImpl<String> root = new TreeNodeImpl<String>("root");
        TreeNodeImpl<String> a = new TreeNodeImpl<String>("a");
        a.addChild(new TreeNodeImpl<String>("a1"));
        root.addChild(a);
        root.addChild(new TreeNodeImpl<String>("b"));
        TreeImpl<String> tree = new TreeImpl<String>();
        tree.setRootElement(root);
        assertEquals(4, tree.toList().size());
        assertEquals("[root, a, a1, b]", tree.toString());
    }
}
