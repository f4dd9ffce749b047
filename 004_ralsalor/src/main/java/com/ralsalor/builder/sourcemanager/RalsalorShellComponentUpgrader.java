package com.ralsalor.builder.sourcemanager;

import java.io.File;

/**
 * Upgrades a shell component's folder (project/components/&lt;shell&gt;) with the upgrade instructions shellUpgradeInstructions.xml.
 */
public class RalsalorShellComponentUpgrader extends RalsalorSourceUpgrader {

	public RalsalorShellComponentUpgrader(File folder, File backupFolder) {
		super(folder, backupFolder);
	}

	@Override
	protected String getUpgradeInstructionsResource() {
		return "shellUpgradeInstructions.xml";
	}

	@Override
	protected File getDescriptorFile() {
		return new File(folder, "shell-descriptor.xml");
	}
}
