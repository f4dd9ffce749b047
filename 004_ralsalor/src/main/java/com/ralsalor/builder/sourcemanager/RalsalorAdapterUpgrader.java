package com.ralsalor.builder.sourcemanager;

import java.io.File;

/**
 * Upgrades an adapter's folder (project/adapters/&lt;adapter&gt;, described by &lt;adapter&gt;.xml) with the upgrade instructions adapterUpgradeInstructions.xml.
 */
public class RalsalorAdapterUpgrader extends RalsalorSourceUpgrader {

	public RalsalorAdapterUpgrader(File folder, File backupFolder) {
		super(folder, backupFolder);
	}

	@Override
	protected String getUpgradeInstructionsResource() {
		return "adapterUpgradeInstructions.xml";
	}

	@Override
	protected File getDescriptorFile() {
		return new File(folder, folder.getName() + ".xml");
	}
}
