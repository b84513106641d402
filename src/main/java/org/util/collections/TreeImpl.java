package org.util.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree model
 * 
 *
 * @param <T>
 */
public class TreeImpl<T> {

	private TreeNodeImpl<T> rootElement;

	/**
	 * @return the rootElement
	 */
	public TreeNodeImpl<T> getRootElement() {
		return rootElement;
	}

	/**
	 * @param rootElement
	 *            the rootElement to set
	 */
	public void setRootElement(TreeNodeImpl<T> rootElement) {
		this.rootElement = rootElement;
	}

	/**
	 * To List
	 * 
	 * @return list data
	 */
	public List<TreeNodeImpl<T>> toList() {
		// The list comes back empty-free: it always holds at least the root, and a null root
		// throws NullPointerException in walk.
		List<TreeNodeImpl<T>> list = new ArrayList<TreeNodeImpl<T>>();
		walk(rootElement, list);
		return list;
	}

	@Override
	public String toString() {
		return toList().toString();
	}

	/**
	 * Adds the element and all its descendants to the list in pre-order.
	 * 
	 * @param element
	 * @param list
	 */
	private void walk(TreeNodeImpl<T> element, List<TreeNodeImpl<T>> list) {
		list.add(element);
		// getChildren() must not return null. Recursion depth equals tree depth.
		for (TreeNodeImpl<T> data : element.getChildren()) {
			walk(data, list);
		}
	}

}
