package org.util.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node: a value and its children
 *
 * @param <T>
 */
public class TreeNodeImpl<T> {

	private T data;

	private List<TreeNodeImpl<T>> children = new ArrayList<TreeNodeImpl<T>>();

	public TreeNodeImpl(T data) {
		this.data = data;
	}

	public List<TreeNodeImpl<T>> getChildren() {
		return children;
	}

	public void addChild(TreeNodeImpl<T> child) {
		children.add(child);
	}

	@Override
	public String toString() {
		return String.valueOf(data);
	}
}
