package com.ralsalor.builder.sourcemanager;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.sourcemanager.handlers.AbstractXMLUpgraderHandler;
import com.ralsalor.builder.sourcemanager.handlers.SourceHandler;
import com.ralsalor.builder.sourcemanager.parsers.WLAppUpgradeInstructionsParser;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

/**
 * Upgrades a folder of a Ralsalor project (an application, a shell component or an adapter)
 * to a platform version: backs the folder up, runs the handlers that its upgrade instructions
 * name for the versions between the folder's and the target, and records the new version
 * in the platformVersion attribute of the folder's descriptor.
 */
public abstract class RalsalorSourceUpgrader {

	private static final String LOGGER_BACKED_UP = "logger.backedUp";
	private static final String PLATFORM_VERSION_ATTRIBUTE = "platformVersion";
	private static final RalsalorServerLogger logger = new RalsalorServerLogger(RalsalorSourceUpgrader.class, RalsalorLogger.MessagesBundles.BUILDER);

	protected final File folder;
	protected final File backupFolder;

	/**
	 * @param folder the folder to upgrade
	 * @param backupFolder the folder the backup is made in, under the name of the folder's parent and its own
	 */
	protected RalsalorSourceUpgrader(File folder, File backupFolder) {
		this.folder = folder;
		this.backupFolder = backupFolder;
	}

	/**
	 * @return the class path resource holding the upgrade instructions
	 */
	protected abstract String getUpgradeInstructionsResource();

	/**
	 * @return the descriptor file that records the folder's platform version
	 */
	protected abstract File getDescriptorFile();

	/**
	 * @return the platform version the folder's sources are of, null when it records none
	 */
	public Version getSourceVersion() throws UpgradeException {
		String version = AbstractXMLUpgraderHandler.readXmlFile(getDescriptorFile()).getDocumentElement().getAttribute(PLATFORM_VERSION_ATTRIBUTE);
		return version.length() == 0 ? null : new Version(version);
	}

	/**
	 * Upgrades the folder to the given version, unless it is of that version or a newer one.
	 */
	public void upgrade(Version version) throws SourceHandlingException, TransformerException {
		Version sourceVersion = getSourceVersion();
		if (sourceVersion != null && !version.isBiggerThan(sourceVersion)) {
			return;
		}
		File backup = new File(backupFolder, folder.getParentFile().getName() + File.separator + folder.getName());
		try {
			FileUtils.deleteDirectory(backup);
			FileUtils.copyDirectory(folder, backup);
		} catch (IOException e) {
			throw new UpgradeException("Failed backing up " + folder + " to " + backup, e);
		}
		logger.info("upgrade", LOGGER_BACKED_UP, folder, backup);

		WLAppUpgradeInstructionsParser parser = new WLAppUpgradeInstructionsParser(folder);
		InputStream instructions = getClass().getClassLoader().getResourceAsStream(getUpgradeInstructionsResource());
		if (instructions == null) {
			throw new UpgradeException("Missing upgrade instructions " + getUpgradeInstructionsResource());
		}
		try {
			TransformerFactory.newInstance().newTransformer().transform(new StreamSource(instructions), new SAXResult(parser));
		} finally {
			IOUtils.closeQuietly(instructions);
		}
		Map<String, String> context = new HashMap<String, String>();
		for (SourceHandler handler : parser.getHandlers(sourceVersion, version)) {
			handler.doHandleSource(context);
		}

		Document descriptor = AbstractXMLUpgraderHandler.readXmlFile(getDescriptorFile());
		descriptor.getDocumentElement().setAttribute(PLATFORM_VERSION_ATTRIBUTE, version.toString());
		AbstractXMLUpgraderHandler.writeXmlFile(descriptor, getDescriptorFile());
	}
}
