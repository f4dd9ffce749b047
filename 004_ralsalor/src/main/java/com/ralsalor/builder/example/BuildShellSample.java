package com.ralsalor.builder.example;

import java.io.File;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

import com.ralsalor.builder.ShellBuilder;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.shell.schema.ShellDescriptor;

/**
 * Example: builds a copy of a shell component (by default the sample shipped in
 * 004_ralsalor/example/components/sampleshell, copied into the project target/shell-project)
 * into its .wlshell archive, and prints the archive and its native projects.
 * <p>
 * Arguments: [shell component folder] [project to copy it into]
 */
public class BuildShellSample {

	public static void main(String[] args) throws Exception {
		File sample = new File(args.length > 0 ? args[0] : "example/components/sampleshell");
		File project = new File(args.length > 1 ? args[1] : "target/shell-project");
		File shell = new File(project, "components/" + sample.getName());
		FileUtils.deleteDirectory(project);
		FileUtils.copyDirectory(sample, shell);

		new ShellBuilder().build(new UserBuildConfiguration.Builder(shell).build());

		ShellDescriptor descriptor = BuilderUtils.getShellDescriptor(shell);
		File wlshell = new File(project, "bin/" + descriptor.getId() + "-" + descriptor.getVersion() + ".wlshell");
		System.out.println(wlshell);
		try (ZipFile zip = new ZipFile(wlshell)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				if (entry.getName().endsWith("AndroidManifest.xml") || entry.getName().endsWith(".pbxproj")) {
					System.out.println("  " + entry.getName());
				}
			}
		}
	}
}
