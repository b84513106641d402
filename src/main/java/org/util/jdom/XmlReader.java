package org.util.jdom;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Doi tuong doc file xml thanh cay, dua tren thu vien JDOM.
 */
@SuppressWarnings({"unused","unchecked"})
public class XmlReader {

	private Element root; //phan tu goc
	private Document document;

	private XmlReader() {
		root = null;
		document = null;
	}
	
	public static XmlReader getInstance(String xmlString) throws Exception{
		XmlReader obj = new XmlReader();
		obj.load(xmlString);
		return obj;
	}
	
	public static XmlReader getInstance(File xmlFile) throws Exception{
		XmlReader obj = new XmlReader();
		obj.load(xmlFile);
		return obj;
	}


	/**
	 * lay ve root cua cay
	 * 
	 * @return Element
	 */
	public Element getRootElement() {
		return root;
	}

	/**
	 * lay ve doi tuong document cua cay
	 * 
	 * @return Document
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * khoi tao xmlReader cho file xml
	 * 
	 * @param file
	 * @throws Exception
	 */
	private void load(File file) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// khong tai entity va DTD ben ngoai
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// Checked after the builder is set up but before parsing, so the message names the
		// absolute path.
		if (!file.exists()) throw new Exception(file.getAbsolutePath() + " not exist");
		if (!file.isFile()) throw new Exception(file.getAbsolutePath() + " is not a File");

		document = builder.build(file);
		root = document.getRootElement();
	}

	/**
	 * khoi tao 1 xmlString cho file xml
	 * 
	 * @param xmlString
	 * @throws Exception
	 */
	private void load(String xmlString) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// khong tai entity va DTD ben ngoai
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		document = builder.build(new StringReader(xmlString));
		root = document.getRootElement();
	}
	
	/**
	 * lay ve gia tri cua thuoc tinh
	 * 
	 * @param String name
	 * @return String
	 */
	public String getAttributeValue(String name) {
		return root.getAttributeValue(name);
	}
	
	/**
	 * lay ve thuoc tinh cua root
	 * 
	 * @return Map
	 */
	public Map getAttributes(){
		// Returns null, not an empty map, when the root has no attributes.
		Map map = null;
		List<Attribute> list = root.getAttributes();
		//tao map
		if(list != null && list.size() > 0){
			map = new HashMap<String, String>();
			for(Attribute attribute : list){
				map.put(attribute.getName(), attribute.getValue());
			}
		}
		return map;
	}

	/**
	 * lay ve ten node
	 * 
	 * @return String
	 */
	public String getName() {
		return root.getName();
	}

	/**
	 * lay ve noi dung cua con co duong dan name
	 * 
	 * @param name: ten con
	 * @return String
	 */
	public String getChildText(String name) {
		// null for a missing child
		return root.getChildText(name);
	}
	
	/**
	 * thay doi gia tri orgin = value
	 * 
	 * @param name,value
	 * @return none
	 */
	public void setChildText(String name,String value){
		root.getChild(name).setText(value);
	}

	/**
	 * lay ve noi dung cua con dau tien co thuoc tinh attributeName = attributeValue
	 * 
	 * @param name: ten con
	 * @param attributeName: ten thuoc tinh
	 * @param attributeValue: gia tri thuoc tinh
	 * @return String
	 */
	public String getChildTextByAttribute(String name, String attributeName, String attributeValue) {
		List list = root.getChildren(name);

		for (Object item : list) {
			Element e = (Element) item;
			// An element without the attribute is passed over; with several matches the first wins.
			if (attributeValue != null && attributeValue.equals(e.getAttributeValue(attributeName))) {
				return e.getText();
			}
		}

		return null;
	}

	/**
	 * lay ve 1 con cua root
	 * 
	 * @param name
	 * @return Element
	 */
	public Element getChild(String name) {
		return root.getChild(name);
	}

	/**
	 * lay ve danh sach cac con cua root
	 * 
	 * @return List<Element>
	 */
	public List<Element> getChildren() {
		return root.getChildren();
	}

	/**
	 * lay ve danh sach cac con cua root theo ten
	 * 
	 * @param name
	 * @return List<Element>
	 */
	public List<Element> getChildrenByName(String name) {
		return root.getChildren(name);
	}

	/**
	 * lay ve 1 doi tuong cay, moi node trong cay la 1 TreeNodeXml
	 * 
	 * @return TreeXml
	 */
	public TreeXml getTreeXml() {
		TreeXml tree = new TreeXml();
		recursive(tree);

		return tree;
	}

	/**
	 * chuyen doi 1 phan tu thanh 1 node cho TreeNodeXml
	 * 
	 * @param e
	 * @return TreeNodeXml
	 */
	private TreeNodeXml castElement(Element e) {
		TreeNodeXml nd = new TreeNodeXml();
		
		nd.setName(e.getName());
		nd.setInnerText(e.getText());
		List<Attribute> li = e.getAttributes();
		Map map = new HashMap<String, String>();
		for(Attribute att : li) map.put(att.getName(), att.getValue());
		nd.setAttributes(map);

		return nd;
	}

	/**
	 * thuc hien 1 cach lap de tao ra 1 cay tu file
	 * 
	 * @param tree
	 */
	private void recursive(TreeXml tree) {
		// The local variable hides the field; the field is the JDOM source and the local is the
		// new tree root.
		TreeNodeXml root = castElement(this.root);
		walk(this.root, root);

		tree.setRootElement(root);
	}

	/**
	 * phuong thuc lap dong
	 * 
	 * @param el
	 * @param node
	 */
	private void walk(Element el, TreeNodeXml node) {
		List<Element> list = el.getChildren();

		for (Element e : list) {
			TreeNodeXml nd = castElement(e);

			node.addChild(nd);
			walk(e, nd);
		}
	}

	@Override
	public String toString() {
		return "XmlReader{" + "root=" + root.toString() + '}';
	}
	
}
