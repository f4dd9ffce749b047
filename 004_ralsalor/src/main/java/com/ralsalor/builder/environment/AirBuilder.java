package com.ralsalor.builder.environment;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.environment.type.DesktopBuildActionType;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.Certificate;

/**
 * Builds an Adobe AIR desktop application: the AIR descriptor from the
 * environment's native template, packaged and signed by the AIR SDK's adt.
 * The adt command is the system property ralsalor.air.adt, else adt on the PATH.
 */
class AirBuilder extends DesktopApplicationBuilder {

	public static final String ADT_PROPERTY = "ralsalor.air.adt";
	private static final String AIR_DESCRIPTOR = "application.xml";

	private static final RalsalorServerLogger logger = new RalsalorServerLogger(AirBuilder.class, RalsalorLogger.MessagesBundles.BUILDER);

	public AirBuilder(BuildConfiguration config, boolean performUpgrade) throws RalsalorBuildException {
		super(Environment.AIR, config, performUpgrade);
	}

	@Override
	public void buildBinaryApplication(File resources, File tempPackageDir) throws RalsalorBuildException {
		super.buildBinaryApplication(resources, tempPackageDir);
		Certificate certificate;
		try {
			certificate = getOrCreateCertificate();
		} catch (IOException e) {
			throw new RalsalorBuildException("Failed getting the AIR certificate", e);
		}
		List<String> command = new ArrayList<String>();
		String adt = System.getProperty(ADT_PROPERTY);
		command.add(adt == null ? "adt" : new File(adt).getAbsolutePath());
		command.add("-package");
		command.add("-storetype");
		command.add("pkcs12");
		command.add("-keystore");
		command.add(certificate.getPFXFilePath());
		command.add("-storepass");
		command.add(certificate.getPassword());
		command.add(getBinaryFileName());
		command.add(AIR_DESCRIPTOR);
		command.add("www");
		logger.debug("buildBinaryApplication", MessageFormat.format("Starting AIR {0} command in {1}", DesktopBuildActionType.PACKAGE, tempPackageDir));
		String output;
		int exitStatus;
		try {
			Process process = new ProcessBuilder(command).directory(tempPackageDir).redirectErrorStream(true).start();
			output = IOUtils.toString(process.getInputStream(), "UTF-8");
			exitStatus = process.waitFor();
		} catch (IOException e) {
			throw new RalsalorBuildException(MessageFormat.format("Failed running {0}; install the AIR SDK or set the system property {1}", command.get(0), ADT_PROPERTY), e);
		} catch (InterruptedException e) {
			throw new RalsalorBuildException(e);
		}
		if (exitStatus != 0) {
			throw new RalsalorBuildException(MessageFormat.format("Failed to {0} AIR application: {1}", DesktopBuildActionType.PACKAGE, output));
		}
	}

	@Override
	protected Map<String, String> getEnvironmentTokens() {
		Map<String, String> tokens = new HashMap<String, String>();
		AppDescriptor appDescriptor = getConfig().getAppDescriptor();
		tokens.put("${appId}", appDescriptor.getId());
		tokens.put("${width}", String.valueOf(appDescriptor.getWidth()));
		tokens.put("${height}", String.valueOf(appDescriptor.getHeight()));
		return tokens;
	}
}
