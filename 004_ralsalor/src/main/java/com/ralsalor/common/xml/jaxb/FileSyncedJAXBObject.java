package com.ralsalor.common.xml.jaxb;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A JAXB model read from an XML file, to be edited and written back to the same file.
 */
public class FileSyncedJAXBObject<T> {

	private final File file;
	private final Class<T> type;
	private JAXBContext context;
	private JAXBElement<T> element;

	public FileSyncedJAXBObject(File file, Class<T> type) {
		this.file = file;
		this.type = type;
	}

	/**
	 * Reads the file into the model.
	 * @param contextPath the package(s) of the JAXB classes
	 * @param classLoader the loader of those classes
	 */
	public void parse(String contextPath, ClassLoader classLoader) throws ParserConfigurationException, SAXException, IOException, JAXBException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(file);
		context = JAXBContext.newInstance(contextPath, classLoader);
		element = context.createUnmarshaller().unmarshal(document, type);
	}

	public T getModel() {
		return element == null ? null : element.getValue();
	}

	/**
	 * Writes the model, as it is now, back to the file.
	 */
	public void writeBackToFile() throws JAXBException, TransformerException, IOException {
		if (element == null) {
			throw new IllegalStateException("Nothing parsed from " + file);
		}
		DOMResult result = new DOMResult();
		Marshaller marshaller = context.createMarshaller();
		marshaller.marshal(element, result);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		transformer.transform(new DOMSource(result.getNode()), new StreamResult(file));
	}
}
