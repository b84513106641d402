package org.util.jdom;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlWriter {

	/**
	 * ghi cay xuong 1 file
	 * 
	 * @param tree
	 * @param path: duong dan file dich
	 * @throws IOException
	 */
	public static void write(TreeXml tree, String path) throws IOException {
		Document doc = XmlWriter.loadDocument(tree);
		FileWriter f = new FileWriter(path);
		XMLOutputter outputter = new XMLOutputter();
		// Raw format writes no added indentation or line breaks, unlike toString, which
		// pretty-prints.
		outputter.setFormat(Format.getRawFormat());
		outputter.output(doc, f);
		f.close();
	}

	public static void write(String xmlString, String path) throws JDOMException, IOException {
    SAXBuilder builder = new SAXBuilder();
    // khong tai entity va DTD ben ngoai
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    Document doc = builder.build(new StringReader(xmlString));
    FileWriter f = new FileWriter(path);
    XMLOutputter outputter = new XMLOutputter();
    outputter.setFormat(Format.getRawFormat());
    outputter.output(doc, f);
    f.close();
  }
	
	public static String toString(XmlReader xmlReader){
		Document doc = xmlReader.getDocument();
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		return outputter.outputString(doc);
	}

	/**
	 * tao mot document tu xml tree
	 * 
	 * @param tree
	 * @return Document
	 */
	private static Document loadDocument(TreeXml tree) {
		Document doc = new Document();
		recursive(tree, doc);

		return doc;
	}

	/**
	 * thuc hien viec lap de tao doi tuong doc tu doi tuong tree
	 * 
	 * @param tree
	 * @param doc
	 */
	private static void recursive(TreeXml tree, Document doc) {
		TreeNodeXml root = tree.getRootElement();
		Element e = root.castElement();
		walk(root, e);

		doc.setRootElement(e);
	}

	/**
	 * phuong thuc lap dong
	 * 
	 * @param node
	 * @param el
	 */
	private static void walk(TreeNodeXml node, Element el) {
		List<TreeNodeXml> list = node.getChildren();

		for (TreeNodeXml nd : list) {
			// Each node becomes a new Element with its attributes, and the recursion keeps the
			// child order of the tree.
			Element e = nd.castElement();

			el.addContent(e);
			walk(nd, e);
		}
	}
}
