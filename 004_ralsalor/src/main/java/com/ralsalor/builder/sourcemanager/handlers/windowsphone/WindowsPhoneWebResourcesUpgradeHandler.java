/*
 * Rebuilds the marked web resource block of an existing destination file from the files under the
 * www folder. getNewWebResources recurses through that folder, turning each file into a Content
 * Include line with a backslash-joined path. handleSource replaces the region from the start
 * marker through the end marker with this block, applies tokens if the base class holds any, and
 * saves the result as UTF-8.
 */
package com.ralsalor.builder.sourcemanager.handlers.windowsphone;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.sourcemanager.handlers.AbstractClientSourceHandler;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.util.FileTemplate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class WindowsPhoneWebResourcesUpgradeHandler extends AbstractClientSourceHandler {

	private static final String LOGGER_UPGRADED_WP_WEB_RES_FAILED = "logger.upgradedWPWebResFailed";
	private static final RalsalorServerLogger logger = new RalsalorServerLogger(WindowsPhoneWebResourcesUpgradeHandler.class, RalsalorLogger.MessagesBundles.BUILDER);
	private static final String APP_BAR_FOLDER_NAME = "applicationBar";
	private static final String START_WEB_RESOURCES = "<!-- __start_ralsalor_web_resources__ -->";
	private static final String END_WEB_RESOURCES = "<!-- __end_ralsalor_web_resources__ -->";
	private static final String WEB_RESOURCES_PATH = "www";
	private static final String APP_BAR_FOLDER_NAME_WITH_SEPARATOR = File.separator + APP_BAR_FOLDER_NAME.toLowerCase() + File.separator;

	@Override
	public boolean shouldHandleSource() {
		// Handling depends only on the destination file existing, because the handler edits it
		// rather than producing it.
		return getDestinationFile().exists();
	}

	@Override
	public void handleSource() throws SourceHandlingException {
		File destFile = getDestinationFile();
		StringBuilder webResourcesStringBuilder = getNewWebResources(getDestinationRootFolder());

		try {
			String fileContent = FileUtils.readFileToString(destFile, "UTF-8");
			StringBuilder sb = new StringBuilder(fileContent);
			// replace the block between the web resources markers with the freshly built list
			int start = sb.indexOf(START_WEB_RESOURCES);
			// Adding the end marker's length makes the replaced span include that marker. Since
			// the generated block begins and ends with the same markers, a later run can locate
			// the region again. Both markers must already be present, in order.
			int end = sb.indexOf(END_WEB_RESOURCES)  + END_WEB_RESOURCES.length();
			sb.replace(start, end, webResourcesStringBuilder.toString());
			String newContent;
			// Token replacement runs on the whole spliced content, including the new entries.
			if (hasTokens()) {
				newContent = FileTemplate.replaceTokens(getTokens(), sb.toString());
				
			} else {
				newContent = sb.toString();
			}
			FileUtils.writeStringToFile(destFile, newContent, "UTF-8");
		} catch (FileNotFoundException e) {
			// Both I/O failure paths log with the same message key and wrap the cause in
			// UpgradeException.
			String message = logger.getFormatter().format(LOGGER_UPGRADED_WP_WEB_RES_FAILED);
			logger.error(e, "handleSource", LOGGER_UPGRADED_WP_WEB_RES_FAILED);
			throw new UpgradeException(message, e);
		} catch (IOException e) {
			String message = logger.getFormatter().format(LOGGER_UPGRADED_WP_WEB_RES_FAILED);
			logger.error(e, "handleSource", LOGGER_UPGRADED_WP_WEB_RES_FAILED);
			throw new UpgradeException(message, e);
		}
	}

	private StringBuilder getNewWebResources(File nativeFolder){
		StringBuilder webResourcesStringBuilder = new StringBuilder(START_WEB_RESOURCES).append("\n");
		File webFolder = new File(nativeFolder, WEB_RESOURCES_PATH);
		addFilesToBuffer(webResourcesStringBuilder, webFolder, "");
		webResourcesStringBuilder.append(END_WEB_RESOURCES);

		return webResourcesStringBuilder;
	}

	private void addFilesToBuffer(StringBuilder sb, File file, String prefix) {
		if (file.isDirectory()) {
			File[] listFiles=file.listFiles();
				for (File subFile: listFiles){
					addFilesToBuffer(sb, subFile, prefix + file.getName() + "\\");
				}
		} else {
			// Every file, in any subfolder, is tagged Content.
			String resourceType = "Content";

			sb.append("<").append(resourceType).append(" Include=\"").append(prefix).append(file.getName()).append("\" />\n");
		}
		
	}
	private boolean isContentResourceType(File file) {
		String filePath = file.getAbsolutePath().toLowerCase();
		return filePath.contains(APP_BAR_FOLDER_NAME_WITH_SEPARATOR);
	}

}
