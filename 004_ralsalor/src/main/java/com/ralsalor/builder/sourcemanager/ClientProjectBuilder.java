package com.ralsalor.builder.sourcemanager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.handlers.SourceHandler;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileTemplate;
import com.ralsalor.common.util.FileUtilities;

/**
 * Builds the native (client) project of an environment from a template folder,
 * replacing the ${...} tokens of its text files.
 */
public abstract class ClientProjectBuilder {

	protected final File nativeOutputDirectory;
	protected final Map<String, String> tokens;
	protected final BuildConfiguration config;
	protected final boolean isNewProject;
	protected final Environment environment;

	protected ClientProjectBuilder(File nativeOutputDirectory, Map<String, String> tokens, BuildConfiguration config, boolean isNewProject, Environment environment) {
		this.nativeOutputDirectory = nativeOutputDirectory;
		this.tokens = tokens;
		this.config = config;
		this.isNewProject = isNewProject;
		this.environment = environment;
	}

	public abstract void build() throws RalsalorBuildException;

	/**
	 * Copies the template folder into the native project, replacing tokens in its text files.
	 * @param overwrite whether files the project already has are replaced
	 */
	protected void copyTemplate(File templateFolder, boolean overwrite) throws IOException {
		if (!templateFolder.isDirectory()) {
			throw new IOException("The " + environment + " native project template is missing: " + templateFolder);
		}
		copyTemplate(templateFolder, templateFolder, overwrite);
	}

	/**
	 * Copies a file or folder of the template folder into the same place of the native project,
	 * replacing tokens in its path and in its text files.
	 * @param overwrite whether files the project already has are replaced
	 */
	protected void copyTemplate(File templateFolder, File from, boolean overwrite) throws IOException {
		Collection<File> files = from.isDirectory() ? FileUtils.listFiles(from, null, true) : Collections.singleton(from);
		for (File file : files) {
			File target = new File(nativeOutputDirectory, FileTemplate.replaceTokens(tokens, FileUtilities.getRelativePath(templateFolder, file)));
			if (!overwrite && target.exists()) {
				continue;
			}
			byte[] content = FileUtils.readFileToByteArray(file);
			String text = asText(content);
			if (text != null && text.contains(FileTemplate.TOKEN_PREFIX)) {
				FileUtils.writeStringToFile(target, FileTemplate.replaceTokens(tokens, text), "UTF-8");
			} else {
				FileUtils.writeByteArrayToFile(target, content);
			}
		}
	}

	/**
	 * Runs the given source handlers on the native project, each when its source needs it.
	 */
	protected void handleSources(List<SourceHandler> handlers) throws SourceHandlingException {
		for (SourceHandler handler : handlers) {
			handler.doHandleSource(tokens);
		}
	}

	private static String asText(byte[] content) {
		try {
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(content)).toString();
		} catch (CharacterCodingException e) {
			return null;
		}
	}
}
