package org.util.jdom;

import java.util.ArrayList;
import java.util.List;

/**
 * Doi tuong luu tru toan bo cay phan tu (tree)
 */
public class TreeXml {

	private TreeNodeXml rootElement; //phan tu goc (root)

	public TreeNodeXml getRootElement() {
		return rootElement;
	}

	public void setRootElement(TreeNodeXml rootElement) {
		this.rootElement = rootElement;
	}

	/**
	 * lay ve danh sach cac node co trong cay
	 * 
	 * @return List<TreeNodeXml>
	 */
	public List<TreeNodeXml> toList() {
		List<TreeNodeXml> list = new ArrayList<TreeNodeXml>();
		walk(this.rootElement, list);

		return list;
	}

	/**
	 * thuc hien phuong thuc lap 1 cach de quy,
	 * 
	 * @param element
	 * @param list
	 */
	private void walk(TreeNodeXml element, List<TreeNodeXml> list) {
		// Pre-order: each parent comes before its children; a null root throws.
		list.add(element); //them node hien tai vao danh sach

		//cho toi khi node khong con children
		for (TreeNodeXml data : element.getChildren()) {
			walk(data, list);
		}

	}
}
