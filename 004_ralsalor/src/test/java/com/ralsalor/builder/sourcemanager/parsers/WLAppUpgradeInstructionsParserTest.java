package com.ralsalor.builder.sourcemanager.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

import com.ralsalor.builder.sourcemanager.handlers.SourceHandler;
import com.ralsalor.builder.sourcemanager.handlers.project.apps.ApplicationUpgradeHandler;
import com.ralsalor.common.lang.Version;

public class WLAppUpgradeInstructionsParserTest {

	/** A handler, but not an application's. */
	public static class PlainHandler implements SourceHandler {
		public boolean shouldHandleSource() {
			return true;
		}

		public void handleSource() {
		}

		public void doHandleSource(Map<String, String> context) {
		}
	}

	/** An application handler that keeps what it is given. */
	public static class RecordingHandler extends PlainHandler implements ApplicationUpgradeHandler {
		File sourceFile;
		Map<String, String> parameters;

		public void init(File sourceFile, Map<String, String> parameters) {
			this.sourceFile = sourceFile;
			this.parameters = parameters;
		}
	}

	private static final String HANDLER = "<instruction path=\"%s\" handler=\"" + RecordingHandler.class.getName() + "\">%s</instruction>";

	private WLAppUpgradeInstructionsParser parse(String instructions) throws TransformerException {
		WLAppUpgradeInstructionsParser parser = new WLAppUpgradeInstructionsParser(new File("app"));
		TransformerFactory.newInstance().newTransformer().transform(new StreamSource(new StringReader("<upgradeInstructions>" + instructions + "</upgradeInstructions>")),
				new SAXResult(parser));
		return parser;
	}

	@Test
	public void givesEachHandlerItsInstructionByVersion() throws Exception {
		WLAppUpgradeInstructionsParser parser = parse("<upgrade version=\"5.0.2\">" + String.format(HANDLER, "a.xml", "<param name=\"p\" value=\"v\"/>")
				+ "</upgrade><upgrade version=\"5.0.5\">" + String.format(HANDLER, "common/b.js", "") + "</upgrade><upgrade version=\"6.0.0\"/>");

		List<SourceHandler> handlers = parser.getHandlers(null, new Version("6.0"));
		assertEquals(2, handlers.size());
		RecordingHandler first = (RecordingHandler) handlers.get(0);
		assertEquals(new File("app", "a.xml"), first.sourceFile);
		assertEquals("v", first.parameters.get("p"));
		assertEquals(new File("app", "common/b.js"), ((RecordingHandler) handlers.get(1)).sourceFile);

		assertEquals(1, parser.getHandlers(new Version("5.0.2"), new Version("5.0.5")).size());
		assertEquals(1, parser.getHandlers(new Version("5.0"), new Version("5.0.4")).size());
		assertTrue(parser.getHandlers(new Version("5.0.5"), new Version("6.0.0")).isEmpty());
	}

	@Test
	public void failsOnAHandlerThatIsNotAnApplicationUpgradeHandler() throws Exception {
		try {
			parse("<upgrade version=\"5.0.2\"><instruction path=\"a.xml\" handler=\"" + PlainHandler.class.getName() + "\"/></upgrade>");
			fail();
		} catch (TransformerException e) {
			assertTrue(e.getMessage(), String.valueOf(e.getMessage()).contains("the UpgradeHandler " + PlainHandler.class.getName() + " does not implement ClientSourceHandler"));
		}
		try {
			parse("<upgrade version=\"5.0.2\"><instruction path=\"a.xml\"/></upgrade>");
			fail();
		} catch (TransformerException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Missing required attribute: handler"));
		}
	}
}
