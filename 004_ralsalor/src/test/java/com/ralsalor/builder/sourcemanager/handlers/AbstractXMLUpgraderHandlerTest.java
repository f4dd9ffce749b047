package com.ralsalor.builder.sourcemanager.handlers;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AbstractXMLUpgraderHandlerTest {

	private final AbstractXMLUpgraderHandler handler = new AbstractXMLUpgraderHandler() {
		public boolean shouldHandleSource() {
			return true;
		}

		public void handleSource() {
		}
	};

	@Test
	public void insertsAfterTheLastNamedSiblingElseAppends() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<r><a/><b/><a/><c/></r>".getBytes("UTF-8")));
		Element root = document.getDocumentElement();
		handler.insertElementAfter(root, document.createElement("x"), new String[] { "a", "b" });
		handler.insertElementAfter(root, document.createElement("y"), new String[] { "z" });
		handler.removeElement(handler.getElementNamed("b", root));
		assertEquals(2, handler.getElementsNamed("a", root).size());
		assertEquals("<r><a/><a/><x/><c/><y/></r>", AbstractXMLUpgraderHandler.toXml(document).replaceAll("\\s|<\\?.*\\?>", ""));
	}
}
