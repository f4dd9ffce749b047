package com.ralsalor.builder.sourcemanager.handlers;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Base handler of XML sources: finds, removes and inserts elements of a DOM
 * document, and reads and writes XML files. Elements are matched by their
 * name without namespace prefix.
 */
public abstract class AbstractXMLUpgraderHandler implements SourceHandler {

	@Override
	public void doHandleSource(Map<String, String> context) throws SourceHandlingException {
		if (shouldHandleSource()) {
			handleSource();
		}
	}

	/**
	 * @return the first child element of parent with the given name, null if none
	 */
	protected Element getElementNamed(String name, Element parent) {
		Collection<Element> elements = getElementsNamed(name, parent);
		return elements.isEmpty() ? null : elements.iterator().next();
	}

	/**
	 * @return the child elements of parent with the given name, in document order
	 */
	protected Collection<Element> getElementsNamed(String name, Element parent) {
		List<Element> elements = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(getName(child))) {
				elements.add((Element) child);
			}
		}
		return elements;
	}

	protected void removeElement(Element element) {
		element.getParentNode().removeChild(element);
	}

	/**
	 * Inserts element into parent after the last child named one of siblingNames;
	 * appends it when parent has no such child.
	 */
	protected void insertElementAfter(Element parent, Element element, String[] siblingNames) {
		List<String> names = Arrays.asList(siblingNames);
		Node after = null;
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && names.contains(getName(child))) {
				after = child;
			}
		}
		parent.insertBefore(element, after == null ? null : after.getNextSibling());
	}

	private static String getName(Node node) {
		String name = node.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	/**
	 * Reads an XML file, without the white space between its elements.
	 */
	public static Document readXmlFile(File file) throws UpgradeException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document document = factory.newDocumentBuilder().parse(file);
			removeWhiteSpace(document.getDocumentElement());
			return document;
		} catch (ParserConfigurationException e) {
			throw new UpgradeException("Failed reading " + file, e);
		} catch (SAXException e) {
			throw new UpgradeException("Failed reading " + file, e);
		} catch (IOException e) {
			throw new UpgradeException("Failed reading " + file, e);
		}
	}

	private static void removeWhiteSpace(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0
					&& (next != null || child.getPreviousSibling() != null)) {
				node.removeChild(child);
			} else {
				removeWhiteSpace(child);
			}
			child = next;
		}
	}

	/**
	 * @return the document as indented XML text
	 */
	public static String toXml(Document document) throws UpgradeException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new UpgradeException("Failed writing XML", e);
		}
	}

	/**
	 * Writes a document to an XML file, indented.
	 */
	public static void writeXmlFile(Document document, File file) throws UpgradeException {
		try {
			FileUtils.writeStringToFile(file, toXml(document), "UTF-8");
		} catch (IOException e) {
			throw new UpgradeException("Failed writing " + file, e);
		}
	}
}
