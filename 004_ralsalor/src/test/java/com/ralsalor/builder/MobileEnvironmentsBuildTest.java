package com.ralsalor.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.environment.EnvironmentBuilderFactory;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.sourcemanager.HybridClientProjectBuilder;
import com.ralsalor.common.type.Environment;

/**
 * Builds applications for the mobile and native environments through ApplicationBuilder
 * (or the factory, as the native environments are mapped) and checks their native projects.
 */
public class MobileEnvironmentsBuildTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File app(String environments, String... envFolders) throws IOException {
		File app = new File(tmp.getRoot(), "project/apps/app1");
		write(app, "application-descriptor.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<application xmlns=\"http://www.ralsalor.com/application-descriptor\" id=\"app1\" platformVersion=\"6.0.0\">"
				+ "<displayName>App One</displayName><description>d</description>"
				+ "<author><name>A</name><email>a@example.com</email></author><mainFile>index.html</mainFile>" + environments
				+ "<ralsalorServerRootURL>http://localhost:8080/ralsalor</ralsalorServerRootURL></application>");
		write(app, "common/index.html", "<!DOCTYPE html><html><head><title>t</title></head><body></body></html>");
		write(app, "common/js/app.js", "var a = 1;");
		for (String env : envFolders) {
			write(app, env + "/css/env.css", "body {}");
		}
		return app;
	}

	private static void write(File folder, String path, String content) throws IOException {
		FileUtils.writeStringToFile(new File(folder, path), content, "UTF-8");
	}

	private static String read(File folder, String path) throws IOException {
		return FileUtils.readFileToString(new File(folder, path), "UTF-8");
	}

	private static BuildResults build(File app) throws Exception {
		return new ApplicationBuilder(new UserBuildConfiguration.Builder(app).build()).build();
	}

	@Test
	public void androidGeneratesItsProjectAndKeepsItOnRebuild() throws Exception {
		File app = app("<android version=\"1.0\"/>", "android");
		build(app);
		File nativeFolder = new File(app, "android/native");
		assertTrue(read(nativeFolder, "AndroidManifest.xml").contains("package=\"com.app1\""));
		assertTrue(read(nativeFolder, "src/com/app1/app1.java").contains("public class app1 extends WLDroidGap"));
		assertTrue(new File(nativeFolder, "assets/www/default/index.html").exists());
		assertTrue(new File(app, "../../bin/app1-android-1.0.wlapp").exists());

		write(nativeFolder, "res/values/strings.xml", "mine");
		new File(nativeFolder, "project.properties").delete();
		build(app);
		assertEquals("mine", read(nativeFolder, "res/values/strings.xml"));
		assertTrue(read(nativeFolder, "project.properties").contains("target=android-8"));
	}

	@Test
	public void androidWritesEncryptedWebResources() throws Exception {
		File app = app("<android version=\"1.0\"><security><encryptWebResources enabled=\"true\"/>"
				+ "<publicSigningKey>QUJDRA==</publicSigningKey></security></android>", "android");
		build(app);
		File www = new File(app, "android/native/assets/www");
		assertEquals(Arrays.asList("resources.zip"), Arrays.asList(www.list()));
		byte[] zip = FileUtils.readFileToByteArray(new File(www, "resources.zip"));
		assertFalse(zip[0] == 'P' && zip[1] == 'K');
	}

	@Test
	public void iosGeneratesXcodeProjectsAndTheirZips() throws Exception {
		File app = app("<iphone version=\"1.0\"><bundleId>com.example.one</bundleId></iphone><ipad version=\"1.1\"/>", "iphone", "ipad");
		build(app);
		for (String env : new String[] { "Iphone", "Ipad" }) {
			File nativeFolder = new File(app, env.toLowerCase() + "/native");
			assertTrue(new File(nativeFolder, "projectApp1" + env + ".xcodeproj/project.pbxproj").exists());
			assertTrue(new File(nativeFolder, "www/default/index.html").exists());
		}
		assertTrue(read(new File(app, "iphone/native"), "AppOne-Info.plist").contains("<string>com.example.one</string>"));
		assertTrue(new File(app, "iphone/package/app1-1.0-iphone.zip").exists());
		assertTrue(new File(app, "ipad/package/app1-1.1-ipad.zip").exists());
	}

	@Test
	public void iosChecksTheApnsCertificateThatIsThere() throws Exception {
		File app = app("<iphone version=\"1.0\"><pushSender password=\"secret\"/></iphone>", "iphone");
		write(app, "apns-certificate-sandbox.p12", "not a certificate");
		try {
			build(app);
			fail();
		} catch (RalsalorBuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("apns-certificate-sandbox.p12"));
		}
	}

	@Test
	public void windowsProjectsListEachWebFileAndFollowRebuilds() throws Exception {
		File app = app("<windowsPhone version=\"1.0\"><uuid>u1</uuid></windowsPhone><windows8 version=\"1.0\"><uuid>u2</uuid></windows8>",
				"windowsphone", "windows8");
		build(app);
		String jsproj = read(new File(app, "windows8/native"), "app1.jsproj");
		assertTrue(jsproj.contains("<Content Include=\"www\\default\\js\\app.js\" />"));
		assertTrue(jsproj.contains("<ProjectGuid>{u2}</ProjectGuid>"));
		assertTrue(read(new File(app, "windowsphone/native"), "Properties/WMAppManifest.xml").contains("ProductID=\"{u1}\""));

		write(app, "common/js/more.js", "var b = 2;");
		build(app);
		String csproj = read(new File(app, "windowsphone/native"), "app1.csproj");
		assertTrue(csproj.contains("<Content Include=\"www\\default\\js\\more.js\" />"));
		assertTrue(csproj.contains("<Content Include=\"www\\default\\index.html\" />"));
	}

	@Test
	public void blackberryAndJavaMEProduceTheirProjects() throws Exception {
		File app = app("<blackberry version=\"1.0\"/>", "blackberry", "javamenative");
		build(app);
		assertTrue(read(new File(app, "blackberry/native"), "config.xml").contains("<content src=\"www/default/index.html\" />"));
		new EnvironmentBuilderFactory().get(Environment.JAVAMENATIVE, config(app)).build();
		assertTrue(read(new File(app, "javamenative/native"), "app1.jad").contains("MIDlet-1: App One,,app1Midlet"));
		assertTrue(new File(app, "javamenative/native/src/app1Midlet.java").exists());
	}

	@Test
	public void nativeEnvironmentsGoThroughTheirMappedBuilders() throws Exception {
		File app = app("<android version=\"1.0\"/><iphone version=\"1.0\"/>", "android", "iphone");
		EnvironmentBuilderFactory factory = new EnvironmentBuilderFactory();
		BuildConfiguration config = config(app);
		factory.get(Environment.ANDROIDNATIVE, config).build();
		factory.get(Environment.IOSNATIVE, config).build();
		assertTrue(new File(app, "android/native/AndroidManifest.xml").exists());
		assertTrue(new File(app, "iphone/native/worklight.plist").exists());
	}

	@Test
	public void upgradeAddsWhatAnOlderProjectLacksAndKeepsTheRest() throws Exception {
		File app = app("<windows8 version=\"1.0\"><uuid>u2</uuid></windows8>", "windows8");
		build(app);
		File nativeFolder = new File(app, "windows8/native");
		new File(nativeFolder, "package.appxmanifest").delete();
		write(nativeFolder, "www/added.html", "x");
		new EnvironmentBuilderFactory().get(Environment.WINDOWS8, config(app), true);
		assertFalse(new File(nativeFolder, "package.appxmanifest").exists());

		write(app, "application-descriptor.xml", read(app, "application-descriptor.xml").replace("6.0.0", "5.0"));
		new EnvironmentBuilderFactory().get(Environment.WINDOWS8, config(app), true);
		assertTrue(new File(nativeFolder, "package.appxmanifest").exists());
		assertTrue(read(nativeFolder, "app1.jsproj").contains("<Content Include=\"www\\added.html\" />"));
	}

	@Test
	public void innerApplicationNeedsItsShellTemplate() throws Exception {
		File app = app("<shell><folder>../../components/shell1</folder></shell><android version=\"1.0\"/>", "android");
		write(new File(tmp.getRoot(), "project/components/shell1"), "shell-descriptor.xml",
				"<shell xmlns=\"http://www.ralsalor.com/shell-descriptor\" id=\"shell1\" version=\"1.0\"><iphone/></shell>");
		try {
			build(app);
			fail();
		} catch (RalsalorBuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("native template for environment android"));
		}
	}

	@Test
	public void missingEnvironmentTemplateFailsWithItsMessage() throws Exception {
		try {
			new HybridClientProjectBuilder(new File(tmp.getRoot(), "none/native"), tmp.newFolder("native"), Collections.<String, String>emptyMap(),
					null, true, Environment.BLACKBERRY).build();
			fail();
		} catch (RalsalorBuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("The blackberry native project template is missing"));
		}
	}

	@Test
	public void shellBuilderMakesTheWlshell() throws Exception {
		File shell = new File(tmp.getRoot(), "project/components/shell1");
		write(shell, "shell-descriptor.xml", "<shell xmlns=\"http://www.ralsalor.com/shell-descriptor\" id=\"shell1\" version=\"1.0\">"
				+ "<android><security><testAppAuthenticity/></security></android></shell>");
		write(shell, "android/js/shell.js", "var s;");
		new ShellBuilder().build(new UserBuildConfiguration.Builder(shell).build());
		assertTrue(read(shell, "android/native/src/${packageDirectory}/${appName}.java").contains("extends WLDroidGap"));
		assertTrue(read(shell, "android/nativeEmptyApp/src/com/shell1/shell1.java").contains("package com.shell1;"));
		java.util.zip.ZipFile wlshell = new java.util.zip.ZipFile(new File(tmp.getRoot(), "project/bin/shell1-1.0.wlshell"));
		assertTrue(wlshell.getEntry("android/nativeEmptyApp/AndroidManifest.xml") != null);
		wlshell.close();
	}

	private static BuildConfiguration config(File app) throws Exception {
		return new BuildConfiguration.Builder(new UserBuildConfiguration.Builder(app).build()).build();
	}
}
