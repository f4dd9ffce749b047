package com.ralsalor.builder.example;

import java.io.File;

import com.ralsalor.builder.ApplicationBuilder;
import com.ralsalor.builder.BuildResults;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.GeneralUtil;

/**
 * Example: builds an application folder (by default the sample shipped in
 * 004_ralsalor/example/apps/sample) into its deployables, written to the
 * project's bin folder, and prints them.
 * <p>
 * Arguments: [application folder] [output folder]
 */
public class BuildSample {

	public static void main(String[] args) throws Exception {
		File applicationFolder = new File(args.length > 0 ? args[0] : "example/apps/sample");
		UserBuildConfiguration.Builder config = new UserBuildConfiguration.Builder(applicationFolder);
		if (args.length > 1) {
			config.outputFolder(new File(args[1]));
		}
		BuildResults results = new ApplicationBuilder(config.build()).build();

		File outputFolder = results.getBuildConfiguration().getOutputFolder();
		String id = results.getBuildConfiguration().getAppDescriptor().getId();
		for (Environment environment : results.getEnvironmentsBuilt()) {
			String version = BuilderUtils.getEnvironmentVersion(environment, results.getBuildConfiguration().getAppDescriptor());
			System.out.println(environment + ": " + GeneralUtil.getDeployableFile(outputFolder, id, environment, version));
		}
		if (results.getEnvironmentsBuilt().size() > 1) {
			System.out.println("all: " + BuilderUtils.getDeployable(results, outputFolder));
		}
	}
}
