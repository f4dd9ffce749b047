package com.ralsalor.builder.sourcemanager.parsers;

import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.sourcemanager.handlers.SourceHandler;
import com.ralsalor.common.lang.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads upgrade instructions into the handlers they name, by version:
 * <pre>
 * &lt;upgradeInstructions&gt;
 *   &lt;upgrade version="5.0.2"&gt;
 *     &lt;instruction path="file/to/handle" handler="handler.class.Name"&gt;
 *       &lt;param name="..." value="..."/&gt;
 *     &lt;/instruction&gt;
 *   &lt;/upgrade&gt;
 * &lt;/upgradeInstructions&gt;
 * </pre>
 * Fed by a SAX source, e.g. a transformer's SAXResult.
 */
public abstract class AbstractUpgradeInstructionsParser extends DefaultHandler {

	protected static final String UPGRADE_ELEMENT = "upgrade";
	protected static final String INSTRUCTION_ELEMENT = "instruction";
	protected static final String PARAM_ELEMENT = "param";

	/** The handler class name of the current instruction. */
	protected String sHandler;

	/** The path of the current instruction, relative to the folder upgraded. */
	protected String sPath;

	/** The parameters of the current instruction, null when it has none. */
	protected Map<String, String> sParams;

	private Version sVersion;

	private final TreeMap<Version, List<SourceHandler>> handlers = new TreeMap<Version, List<SourceHandler>>();

	/**
	 * Reads the handler class name of an instruction into sHandler.
	 */
	protected abstract void setHandler(Attributes atts) throws SAXException;

	/**
	 * @return the handler of the current instruction, initiated
	 */
	protected abstract SourceHandler getInitiatedSourceHandler() throws InstantiationException, IllegalAccessException, ClassNotFoundException, UpgradeException;

	protected Class<?> getHandlerClass(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}

	@Override
	public void startDocument() {
		handlers.clear();
		sVersion = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (UPGRADE_ELEMENT.equals(qName)) {
			sVersion = new Version(atts.getValue("version"));
			handlers.putIfAbsent(sVersion, new ArrayList<SourceHandler>());
		} else if (INSTRUCTION_ELEMENT.equals(qName)) {
			if (sVersion == null) {
				throw new SAXException("Instruction outside an " + UPGRADE_ELEMENT + " element");
			}
			sPath = atts.getValue("path");
			sParams = null;
			setHandler(atts);
		} else if (PARAM_ELEMENT.equals(qName)) {
			if (sParams == null) {
				sParams = new HashMap<String, String>();
			}
			sParams.put(atts.getValue("name"), atts.getValue("value"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (INSTRUCTION_ELEMENT.equals(qName)) {
			try {
				handlers.get(sVersion).add(getInitiatedSourceHandler());
			} catch (UpgradeException e) {
				throw new SAXException(e.getMessage(), e);
			} catch (ReflectiveOperationException e) {
				throw new SAXException("Failed creating the upgrade handler " + sHandler + ": " + e, e);
			}
		}
	}

	/**
	 * @return the handlers of the upgrades to versions bigger than from (all when null), up to to, in version order
	 */
	public List<SourceHandler> getHandlers(Version from, Version to) {
		List<SourceHandler> result = new ArrayList<SourceHandler>();
		for (Map.Entry<Version, List<SourceHandler>> entry : handlers.entrySet()) {
			if (entry.getKey().isBiggerThan(from) && !entry.getKey().isBiggerThan(to)) {
				result.addAll(entry.getValue());
			}
		}
		return result;
	}
}
