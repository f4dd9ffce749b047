package com.ralsalor.builder.sourcemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralsalor.builder.ShellBuilder;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.example.UpgradeSample;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.sourcemanager.handlers.project.ProjectUpgradeHandler;
import com.ralsalor.builder.sourcemanager.handlers.upgrade5_0_2.RemoveTestAppAuthenticityShellDescriptorUpgradeHandler;
import com.ralsalor.builder.sourcemanager.handlers.upgrade5_0_2.UnificationUpgradeHandler;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;

/**
 * The project upgrade handlers on a copy of the sample project example/project.
 */
public class ProjectUpgradeHandlerTest {

	private static final Version LATEST = new Version("6.0.0");

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File project;

	@Before
	public void copySample() throws Exception {
		project = temp.newFolder("project");
		FileUtils.copyDirectory(new File("example/project"), project);
	}

	private ProjectUpgradeHandler init(ProjectUpgradeHandler handler) throws UpgradeException {
		handler.init(project, null, Arrays.asList("hello"), Arrays.asList("myshell"), Arrays.asList("myadapter"), LATEST);
		return handler;
	}

	private String read(String path) throws Exception {
		return FileUtils.readFileToString(new File(project, path), "UTF-8");
	}

	@Test
	public void upgradesBacksUpAndRebuildsEachFolder() throws Exception {
		UpgradeSample.main(new String[] { "example/project", project.getPath() });
		Version latest = BuilderUtils.getLatestRalsalorApplicationPlatformSourcesVersion();

		assertTrue(read("adapters/myadapter/myadapter.xml").contains("platformVersion=\"" + latest + "\""));
		assertTrue(read("components/myshell/shell-descriptor.xml").contains("platformVersion=\"" + latest + "\""));
		assertFalse(read("components/myshell/shell-descriptor.xml").contains("testAppAuthenticity"));
		assertTrue(read("apps/hello/application-descriptor.xml").contains("platformVersion=\"" + latest + "\""));
		for (String path : new String[] { "apps/hello/application-descriptor.xml", "adapters/myadapter/myadapter-impl.js",
				"components/myshell/shell-descriptor.xml" }) {
			assertTrue(path, FileUtils.contentEquals(new File("example/project", path), new File(project, "apps-backup/" + path)));
		}
		assertTrue(new File(project, "bin/hello-mobilewebapp-1.0.wlapp").isFile());

		new ShellBuilder().build(new UserBuildConfiguration.Builder(new File(project, "components/myshell")).build());
		assertTrue(new File(project, "bin/myshell-1.0.wlshell").isFile());
	}

	@Test
	public void skipsAFolderAlreadyAtTheVersion() throws Exception {
		RalsalorAdapterUpgrader upgrader = new RalsalorAdapterUpgrader(new File(project, "adapters/myadapter"), new File(project, "apps-backup"));
		upgrader.upgrade(LATEST);
		FileUtils.deleteDirectory(new File(project, "apps-backup"));
		upgrader.upgrade(LATEST);
		assertFalse(new File(project, "apps-backup").exists());
		assertEquals(LATEST, upgrader.getSourceVersion());
	}

	@Test
	public void unifiesResourceRealmsIntoSecurityTests() throws Exception {
		init(new UnificationUpgradeHandler()).doHandleSource(null);

		String config = read("server/conf/authenticationConfig.xml");
		assertTrue(config.contains("<resource id=\"console\" securityTest=\"console-securityTest\">"));
		assertTrue(config.contains("<securityTests>\n        <webSecurityTest name=\"console-securityTest\">\n            <testUser realm=\"SampleAppRealm\"/>"));
		assertTrue(config.contains("<resource id=\"public\">"));
		for (String gone : new String[] { "resourceRealm", "environmentRealm", "canBeResourceLogin", "isIdentityAssociationKey" }) {
			assertFalse(gone, config.contains(gone));
		}

		File file = new File(project, "server/conf/authenticationConfig.xml");
		FileUtils.writeStringToFile(file, config.replace("    ", "\t"), "UTF-8");
		init(new UnificationUpgradeHandler()).doHandleSource(null);
		assertEquals(config.replace("    ", "\t"), read("server/conf/authenticationConfig.xml"));
	}

	@Test(expected = UpgradeException.class)
	public void failsOnAMissingAuthenticationConfig() throws Exception {
		FileUtils.deleteDirectory(new File(project, "server"));
		init(new UnificationUpgradeHandler()).doHandleSource(Collections.<String, String> emptyMap());
	}

	@Test
	public void removesTestAppAuthenticityFromShellDescriptors() throws Exception {
		init(new RemoveTestAppAuthenticityShellDescriptorUpgradeHandler()).doHandleSource(null);

		String descriptor = read("components/myshell/shell-descriptor.xml");
		assertFalse(descriptor.contains("testAppAuthenticity"));
		assertEquals(3, descriptor.split("<security/>").length - 1);
	}
}
