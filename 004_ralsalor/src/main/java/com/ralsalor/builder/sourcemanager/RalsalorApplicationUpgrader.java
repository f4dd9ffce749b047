package com.ralsalor.builder.sourcemanager;

import java.io.File;

/**
 * Upgrades an application's folder (project/apps/&lt;application&gt;) with the upgrade instructions wlappUpgradeInstructions.xml.
 */
public class RalsalorApplicationUpgrader extends RalsalorSourceUpgrader {

	public RalsalorApplicationUpgrader(File folder, File backupFolder) {
		super(folder, backupFolder);
	}

	@Override
	protected String getUpgradeInstructionsResource() {
		return "wlappUpgradeInstructions.xml";
	}

	@Override
	protected File getDescriptorFile() {
		return new File(folder, "application-descriptor.xml");
	}
}
