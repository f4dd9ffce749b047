package com.ralsalor.metadata;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import com.ralsalor.common.status.Status;
import com.ralsalor.common.xml.ReaderFactory;

/**
 * Reads a descriptor into its JAXB model, validating it against its schema when asked.
 */
public abstract class JAXBDescriptorParser<T> {

	private final Class<T> type;
	private final String schemaResource;
	private T model;

	/**
	 * @param schemaResource the class path resource of the descriptor's schema
	 */
	protected JAXBDescriptorParser(Class<T> type, String schemaResource) {
		this.type = type;
		this.schemaResource = schemaResource;
	}

	/**
	 * @return the status of the parse: its errors, with their line, when the descriptor is not valid
	 */
	public Status parse(ReaderFactory readerFactory, boolean validate) {
		Status status = new Status();
		model = null;
		Reader reader = null;
		try {
			Unmarshaller unmarshaller = JAXBContext.newInstance(type).createUnmarshaller();
			if (validate) {
				URL schema = type.getClassLoader().getResource(schemaResource);
				unmarshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema));
			}
			reader = readerFactory.createReader();
			model = unmarshaller.unmarshal(new StreamSource(reader), type).getValue();
		} catch (JAXBException e) {
			Throwable cause = e.getLinkedException() != null ? e.getLinkedException() : e;
			if (cause instanceof SAXParseException) {
				SAXParseException spe = (SAXParseException) cause;
				status.addError("Line " + spe.getLineNumber() + ": " + spe.getMessage());
			} else {
				status.addError(String.valueOf(cause.getMessage()));
			}
		} catch (SAXException e) {
			status.addError("Invalid schema " + schemaResource + ": " + e.getMessage());
		} catch (IOException e) {
			status.addError(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing left to read
				}
			}
		}
		return status;
	}

	/**
	 * @return the model of the last parse, null when it failed
	 */
	public T getModel() {
		return model;
	}
}
