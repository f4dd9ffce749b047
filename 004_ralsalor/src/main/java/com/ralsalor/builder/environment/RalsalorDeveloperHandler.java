package com.ralsalor.builder.environment;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.common.util.zip.UnZipper;

/**
 * For Ralsalor's own developers (ralsalorDev builds): unpacks each deployable
 * built beside it, so that its resources can be looked at and debugged.
 */
public class RalsalorDeveloperHandler {

	private static final RalsalorServerLogger logger = new RalsalorServerLogger(RalsalorDeveloperHandler.class, RalsalorLogger.MessagesBundles.BUILDER);

	private final EnvironmentBuilder builder;

	public RalsalorDeveloperHandler(EnvironmentBuilder builder) {
		this.builder = builder;
	}

	public void handle() throws RalsalorBuildException {
		File outputFolder = builder.getConfig().getOutputFolder();
		String id = builder.getConfig().getAppDescriptor().getId();
		String version = builder.getEnvironmentVersion();
		File deployable = GeneralUtil.getDeployableFile(outputFolder, id, builder.getEnvironment(), version);
		File folder = GeneralUtil.getDeployableFolder(outputFolder, id, builder.getEnvironment(), version);
		try {
			FileUtils.deleteDirectory(folder);
			UnZipper.getInstance().unpack(deployable, folder);
		} catch (IOException e) {
			throw new RalsalorBuildException("Failed unpacking " + deployable, e);
		}
		logger.debug("handle", "Unpacked " + deployable + " to " + folder);
	}
}
