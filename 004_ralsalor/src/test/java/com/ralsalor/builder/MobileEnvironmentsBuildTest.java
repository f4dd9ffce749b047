package com.ralsalor.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.environment.EnvironmentBuilderFactory;
import com.ralsalor.builder.exception.RalsalorBuildException;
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
}
