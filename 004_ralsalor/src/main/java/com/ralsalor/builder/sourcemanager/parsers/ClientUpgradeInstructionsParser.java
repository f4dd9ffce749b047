package com.ralsalor.builder.sourcemanager.parsers;

import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.sourcemanager.handlers.ClientSourceHandler;
import com.ralsalor.builder.sourcemanager.handlers.SourceHandler;
import com.ralsalor.common.util.FileTemplate;

import java.io.File;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads an environment's upgradeinstructions.xml into the client source handlers
 * of a native project: each instruction's path (its ${...} tokens filled) names
 * the project file its handler works on.
 */
public class ClientUpgradeInstructionsParser extends AbstractUpgradeInstructionsParser {

	private final File nativeDirectory;
	private final Map<String, String> tokens;

	public ClientUpgradeInstructionsParser(File nativeDirectory, Map<String, String> tokens) {
		this.nativeDirectory = nativeDirectory;
		this.tokens = tokens;
	}

	/**
	 * Reads the given upgrade instructions.
	 */
	public void parse(File upgradeInstructions) throws TransformerException {
		TransformerFactory.newInstance().newTransformer().transform(new StreamSource(upgradeInstructions), new SAXResult(this));
	}

	@Override
	protected void setHandler(Attributes atts) throws SAXException {
		sHandler = atts.getValue("handler");
		if (StringUtils.isEmpty(sHandler)) {
			throw new SAXException("Missing required attribute: handler");
		}
	}

	@Override
	protected SourceHandler getInitiatedSourceHandler() throws InstantiationException, IllegalAccessException, ClassNotFoundException, UpgradeException {
		Object handler = getHandlerClass(sHandler).newInstance();
		if (!(handler instanceof ClientSourceHandler)) {
			throw new UpgradeException("the UpgradeHandler " + sHandler + " does not implement " + ClientSourceHandler.class.getSimpleName());
		}
		String path = sPath == null ? "" : FileTemplate.replaceTokens(tokens, sPath);
		((ClientSourceHandler) handler).init(nativeDirectory, new File(nativeDirectory, path), sParams, tokens);
		return (SourceHandler) handler;
	}
}
