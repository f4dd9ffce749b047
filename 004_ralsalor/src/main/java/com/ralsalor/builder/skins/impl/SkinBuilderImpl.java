package com.ralsalor.builder.skins.impl;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.builder.skins.SkinBuilder;
import com.ralsalor.builder.skins.SkinDirectory;
import com.ralsalor.builder.skins.utils.Minifier;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.util.FileUtilities;

/**
 * Copies the skin's folders, in order, into the output folder: a file of a later
 * folder replaces the one of the same path from an earlier folder. Scripts and
 * stylesheets are then minified when asked.
 */
public class SkinBuilderImpl implements SkinBuilder {

	private static final RalsalorServerLogger logger = new RalsalorServerLogger(SkinBuilderImpl.class, RalsalorLogger.MessagesBundles.BUILDER);

	private final List<SkinDirectory> skinDirectories;
	private final File outputFolder;
	private final Set<String> notMinifiedNames;
	private final boolean minify;
	private final String encoding;
	private final IOFileFilter fileFilter;
	private final IOFileFilter dirFilter;

	/**
	 * @param notMinifiedNames names of files never minified (may be null)
	 * @param encoding the encoding of the scripts and stylesheets (UTF-8 when null)
	 */
	public SkinBuilderImpl(List<SkinDirectory> skinDirectories, File outputFolder, Set<String> notMinifiedNames, boolean minify, String encoding,
			IOFileFilter fileFilter, IOFileFilter dirFilter) {
		this.skinDirectories = skinDirectories;
		this.outputFolder = outputFolder;
		this.notMinifiedNames = notMinifiedNames;
		this.minify = minify;
		this.encoding = encoding == null ? "UTF-8" : encoding;
		this.fileFilter = fileFilter;
		this.dirFilter = dirFilter;
	}

	@Override
	public void buildSkin() {
		try {
			for (SkinDirectory skinDirectory : skinDirectories) {
				File dir = skinDirectory.getDirectory();
				if (dir == null || !dir.isDirectory()) {
					continue;
				}
				logger.debug("buildSkin", "Copying " + skinDirectory + " to " + outputFolder);
				Collection<File> files = FileUtils.listFiles(dir, FileFilterUtils.and(FileFilterUtils.fileFileFilter(), fileFilter), dirFilter);
				for (File file : files) {
					File target = new File(outputFolder, FileUtilities.getRelativePath(dir, file));
					FileUtils.copyFile(file, target);
					target.setWritable(true);
				}
			}
			if (minify) {
				for (File file : FileUtils.listFiles(outputFolder, new String[] { "js", "css" }, true)) {
					if (notMinifiedNames == null || !notMinifiedNames.contains(file.getName())) {
						if (file.getName().endsWith(".js")) {
							Minifier.minifyJavaScript(file, encoding);
						} else {
							Minifier.minifyStylesheet(file, file, encoding);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new RalsalorBuildRuntimeException("Failed building skin into " + outputFolder, e);
		}
	}
}
