package org.util.jdom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

@SuppressWarnings({"unused","unchecked"})
public class TreeNodeXml {

	/** 
	 * danh sach cac children cua 1 node<br>
	 * tac dung cua phan tu nay de thuc hien phuong thuc lap de tao thanh cay
	 */
	public List<TreeNodeXml> children;

	private String name; //ten phan tu
	private String innerText; //noi dung
	private Map attributes; //thuoc tinh

	/**
	 * lay ve danh sach cac con cua no
	 * 
	 * @return new ArrayList<TreeNodeXml> neu khong co children
	 */
	public List<TreeNodeXml> getChildren() {
		// A new empty list is returned rather than stored, so adding to it does not attach
		// children to this node.
		if (children == null) {
			return new ArrayList<TreeNodeXml>();
		}

		return children;
	}

	/**
	 * lay ve danh sach cac con cua no theo ten
	 * 
	 * @return List<TreeNodeXml>
	 */
	public List<TreeNodeXml> getChildren(String name) {
		List<TreeNodeXml> matches = new ArrayList<TreeNodeXml>();

		for (TreeNodeXml nd : getChildren()) {
			// A child with a null name throws NullPointerException here.
			if (nd.getName().equals(name)) matches.add(nd);
		}

		return matches;
	}

	/**
	 * thiet lap 1 danh sach cac con
	 * 
	 * @param children
	 */
	public void setChildren(List<TreeNodeXml> children) {
		this.children = children;
	}

	/**
	 * lay ve so luong children hien co
	 * 
	 * @return int
	 */
	public int getNumberOfChildren() {
		if (children == null) return 0;
		return children.size();
	}

	/**
	 * them vao 1 children
	 * 
	 * @param child
	 */
	public void addChild(TreeNodeXml child) {
		if (children == null) children = new ArrayList<TreeNodeXml>();
		
		children.add(child);
	}

	/**
	 * them vao 1 luong children
	 * 
	 * @param child
	 */
	public void addChild(TreeNodeXml ...child) {
		if (children == null) children = new ArrayList<TreeNodeXml>();
		for (TreeNodeXml c : child) children.add(c);
	}

	/**
	 * lay ve gia tri cua thuoc tinh
	 * 
	 * @param String name
	 * @return String
	 */
	public String getAttributeValue(String name) {
		// A missing key gives null; a null attributes map throws.
		Object value = attributes.get(name);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * them vao 1 children vao 1 vi tri nao do
	 * 
	 * @param index
	 * @param child
	 * @throws IndexOutOfBoundsException
	 */
	public void insertChildAt(int index, TreeNodeXml child) throws IndexOutOfBoundsException {
		// Appending at index == size also works while children is still null.
		if (index == getNumberOfChildren()) {
			this.addChild(child);
			return;
		} else {
			// This get makes an index beyond the end throw before any insert; a null children list
			// throws NullPointerException instead.
			children.get(index); // raise exception if index is invalid
			children.add(index, child);
		}
	}

	/**
	 * xoa 1 children khoi vi tri nao do
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 */
	public void removeChildAt(int index) throws IndexOutOfBoundsException {
		children.remove(index);
	}

	/**
	 * chuyen doi 1 node thanh 1 phan tu cua JDOM
	 * 
	 * @return Element
	 */
	public Element castElement() {
		// JDOM rejects a null element name, so the placeholder "NULL" is used.
		Element el = new Element(name == null ? "NULL" : name);
		el.setText(innerText);

		Iterator it = attributes.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			el.setAttribute(key, String.valueOf(attributes.get(key)));
		}

		return el;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInnerText() {
		return innerText;
	}

	public void setInnerText(String innerText) {
		this.innerText = innerText;
	}

	public Map getAttributes() {
		return attributes;
	}

	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	public TreeNodeXml() {
		attributes = new HashMap<String, String>();
	}

	public TreeNodeXml(String name) {
		this();
		this.name = name;
	}

	public TreeNodeXml(String name, String innerText) {
		this();
		this.name = name;
		this.innerText = innerText;
	}

	// These two constructors skip this(), so a null map makes castElement throw.
	public TreeNodeXml(String name, Map attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public TreeNodeXml(String name, String innerText, Map attributes) {
		this.name = name;
		this.innerText = innerText;
		this.attributes = attributes;
	}
}
