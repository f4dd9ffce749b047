package com.ralsalor.builder.example;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

import com.ralsalor.builder.sourcemanager.handlers.project.ProjectUpgradeHandler;
import com.ralsalor.builder.sourcemanager.handlers.upgrade5_0_2.RemoveTestAppAuthenticityShellDescriptorUpgradeHandler;
import com.ralsalor.builder.sourcemanager.handlers.upgrade5_0_2.UnificationUpgradeHandler;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.util.FileUtilities;

/**
 * Example: upgrades a copy of a project folder (by default the sample shipped in
 * 004_ralsalor/example/project, copied to target/upgraded-project) to the latest platform
 * version with the two 5.0.2 project upgrade handlers, and prints what changed.
 * <p>
 * Arguments: [project folder] [copy to upgrade]
 */
public class UpgradeSample {

	public static void main(String[] args) throws Exception {
		File sample = new File(args.length > 0 ? args[0] : "example/project");
		File project = new File(args.length > 1 ? args[1] : "target/upgraded-project");
		FileUtils.deleteDirectory(project);
		FileUtils.copyDirectory(sample, project);

		Version latest = BuilderUtils.getLatestRalsalorApplicationPlatformSourcesVersion();
		ProjectUpgradeHandler[] handlers = { new UnificationUpgradeHandler(), new RemoveTestAppAuthenticityShellDescriptorUpgradeHandler() };
		for (ProjectUpgradeHandler handler : handlers) {
			handler.init(project, null, folders(project, "apps"), folders(project, "components"), folders(project, "adapters"), latest);
		}
		// the upgrade calls first: they back up each folder into apps-backup before the handlers change it
		handlers[0].upgradeAdapters();
		handlers[0].upgradeShellComponents();
		handlers[0].upgradeApplications();
		for (ProjectUpgradeHandler handler : handlers) {
			handler.doHandleSource(null);
		}

		System.out.println("Upgraded " + project + " to " + latest + ":");
		for (File file : FileUtils.listFiles(project, null, true)) {
			String path = FileUtilities.getRelativePath(project, file);
			File original = new File(sample, path);
			if (!original.exists()) {
				System.out.println("added:   " + path);
			} else if (!FileUtils.contentEquals(original, file)) {
				System.out.println("changed: " + path);
				System.out.println(FileUtils.readFileToString(file, "UTF-8"));
			}
		}
	}

	private static List<String> folders(File project, String name) {
		String[] names = new File(project, name).list();
		return names == null ? new ArrayList<String>() : Arrays.asList(names);
	}
}
