package com.ralsalor.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.exception.BuildConfigurationInitializationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.zip.UnZipper;
import com.ralsalor.common.xml.jaxb.FileSyncedJAXBObject;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

public class ApplicationBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String PAGE = "<!DOCTYPE html>\n<html><head><title>t</title>\n"
			+ "<link rel=\"stylesheet\" href=\"css/a.css\"><link rel=\"stylesheet\" href=\"css/b.css\">\n"
			+ "<script src=\"js/a.js\"></script><script src=\"js/b.js\"></script>\n</head><body><p>t</p></body></html>\n";

	/** Makes an application folder: its descriptor declares the given elements, it has a folder for each of envFolders. */
	private File app(String declarations, String... envFolders) throws IOException {
		File app = tmp.newFolder("apps", "app");
		FileUtils.writeStringToFile(new File(app, "application-descriptor.xml"),
				"<application xmlns=\"http://www.ralsalor.com/application-descriptor\" id=\"app\" platformVersion=\"6.0.0\">"
				+ "<displayName>App</displayName><description>d</description><author><name>n</name><email>e@x</email></author>"
				+ "<height>400</height><width>300</width><mainFile>app.html</mainFile>" + declarations
				+ "<ralsalorServerRootURL>http://server.test:9080/ctx</ralsalorServerRootURL></application>", "UTF-8");
		FileUtils.writeStringToFile(new File(app, "common/app.html"), PAGE, "UTF-8");
		FileUtils.writeStringToFile(new File(app, "common/css/a.css"), "/* a */\np { color : red ; }\n", "UTF-8");
		FileUtils.writeStringToFile(new File(app, "common/css/b.css"), "h1 {\n  margin: 0;\n}\n", "UTF-8");
		FileUtils.writeStringToFile(new File(app, "common/js/a.js"), "// a\nvar alpha = function (value) { return value + 1; };\n", "UTF-8");
		FileUtils.writeStringToFile(new File(app, "common/js/b.js"), "var beta = alpha(41);\n", "UTF-8");
		for (String env : envFolders) {
			FileUtils.writeStringToFile(new File(app, env + "/css/" + env + ".css"), "p { margin: 1px; }\n", "UTF-8");
		}
		return app;
	}

	private static void png(File file) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	private UserBuildConfiguration.Builder config(File app) {
		return new UserBuildConfiguration.Builder(app).outputFolder(new File(tmp.getRoot(), "bin"));
	}

	private static Set<String> entries(File zip) throws IOException {
		Set<String> names = new HashSet<String>();
		ZipFile zipFile = new ZipFile(zip);
		try {
			zipFile.stream().forEach(e -> names.add(e.getName()));
		} finally {
			zipFile.close();
		}
		return names;
	}

	private File unpack(String deployable) throws IOException {
		File folder = tmp.newFolder();
		UnZipper.getInstance().unpack(new File(tmp.getRoot(), "bin/" + deployable), folder);
		return folder;
	}

	@Test
	public void buildsTheWebAndDesktopEnvironmentsIntoDeployables() throws Exception {
		File app = app("<mobileWebApp version=\"1.1\"/><dashboard version=\"1.0\"/><air version=\"1.0\"/>"
				+ "<igoogle version=\"1.0\"/><facebook version=\"1.0\"/><desktopBrowser version=\"1.0\"/>",
				"mobilewebapp", "desktopbrowser", "facebook", "igoogle", "dashboard", "air");
		png(new File(app, "dashboard/images/Icon.png"));
		png(new File(app, "dashboard/images/Default.png"));

		BuildResults results = new ApplicationBuilder(config(app).build()).build();

		assertEquals(EnumSet.of(Environment.COMMON, Environment.MOBILEWEBAPP, Environment.EMBEDDED, Environment.FACEBOOK,
				Environment.IGOOGLE, Environment.DASHBOARD, Environment.AIR), results.getEnvironmentsBuilt());
		for (String web : Arrays.asList("mobilewebapp-1.1", "desktopbrowser-1.0", "facebook-1.0", "igoogle-1.0")) {
			Set<String> entries = entries(new File(tmp.getRoot(), "bin/app-" + web + ".wlapp"));
			assertTrue(web, entries.containsAll(Arrays.asList("www/default/app.html", "www/default/wlclient/js/wlclient.js",
					"preview/default/app.html", "preview/default/wlclient/js/preview.js", "meta/deployment.data")));
		}
		assertTrue(entries(new File(tmp.getRoot(), "bin/app-common.wlapp")).contains("preview/default/app.html"));
		assertFalse(entries(new File(tmp.getRoot(), "bin/app-common.wlapp")).contains("www/default/app.html"));

		File mobile = unpack("app-mobilewebapp-1.1.wlapp");
		String page = FileUtils.readFileToString(new File(mobile, "www/default/app.html"), "UTF-8");
		assertTrue(page, page.contains("\"RALSALOR_ROOT_URL\": \"http://server.test:9080/ctx/apps/services/api/app/mobilewebapp/\""));
		assertTrue(page, page.indexOf("wlclient/js/wlclient.js") < page.indexOf("js/a.js"));
		assertTrue(page, page.indexOf("wlclient/css/wlclient.css") < page.indexOf("css/a.css"));
		assertTrue(page, page.contains("<html manifest=\"wlclient.appcache\">"));
		String manifest = FileUtils.readFileToString(new File(mobile, "www/default/wlclient.appcache"), "UTF-8");
		assertTrue(manifest, manifest.startsWith("CACHE MANIFEST\n# 1.1 ") && manifest.contains("\njs/a.js\n"));
		String data = FileUtils.readFileToString(new File(mobile, "meta/deployment.data"), "UTF-8");
		assertTrue(data, data.contains("environment=mobilewebapp") && data.contains("version=1.1") && data.contains("checksum.default="));

		File air = unpack("app-air-1.0.wlapp");
		assertFalse(new File(air, "www").exists());
		Set<String> airEntries = entries(new File(air, "bin/app.air"));
		assertTrue(airEntries.toString(), airEntries.containsAll(Arrays.asList("META-INF/AIR/application.xml", "www/default/app.html")));
		Set<String> widget = entries(new File(unpack("app-dashboard-1.0.wlapp"), "bin/app.wdgt.zip"));
		assertTrue(widget.toString(), widget.containsAll(Arrays.asList("app.wdgt/Info.plist", "app.wdgt/Icon.png", "app.wdgt/app.html")));

		assertEquals(7, entries(new File(tmp.getRoot(), "bin/app-all.wlapp")).size());
	}

	@Test
	public void skipsEnvironmentsNotDeclaredOrWithoutTheirFolder() throws Exception {
		File app = app("<mobileWebApp version=\"1.0\"/><facebook version=\"1.0\"/>", "mobilewebapp", "igoogle");
		// a main page without a DOCTYPE builds as well
		FileUtils.writeStringToFile(new File(app, "common/app.html"), PAGE.replace("<!DOCTYPE html>\n", ""), "UTF-8");
		final List<String> warnings = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) { warnings.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		Logger logger = Logger.getLogger(ApplicationBuilder.class.getName());
		logger.addHandler(handler);
		try {
			BuildResults results = new ApplicationBuilder(config(app)
					.buildEnvironments(EnumSet.of(Environment.MOBILEWEBAPP, Environment.FACEBOOK, Environment.IGOOGLE)).build()).build();
			assertEquals(EnumSet.of(Environment.MOBILEWEBAPP), results.getEnvironmentsBuilt());
		} finally {
			logger.removeHandler(handler);
		}
		assertTrue(warnings.toString(), warnings.contains("The environment igoogle was requested for build but is not declared in application-descriptor.xml; it is skipped."));
		assertTrue(warnings.toString(), warnings.contains("The environment facebook was requested for build but the application has no folder for it; it is skipped."));
		assertTrue(warnings.toString(), warnings.contains("The application has folders for environments that application-descriptor.xml does not declare: igoogle"));
		assertFalse(new File(tmp.getRoot(), "bin/app-all.wlapp").exists());
	}

	@Test
	public void failsOnADescriptorThatDoesNotParse() throws Exception {
		File app = app("<mobileWebApp version=\"one\"/>", "mobilewebapp");
		try {
			new ApplicationBuilder(config(app).build()).build();
			fail();
		} catch (BuildConfigurationInitializationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Line 1") && e.getMessage().contains("'one'"));
		}
	}

	@Test
	public void minifiesAndConcatenatesThePageResourcesWhenAskedAndUnpacksForRalsalorDevelopers() throws Exception {
		File app = app("<desktopBrowser version=\"1.0\"/>", "desktopbrowser");
		new ApplicationBuilder(config(app).minifyResources(true).concatenate(true).ralsalorDev(true).build()).build();

		File www = new File(unpack("app-desktopbrowser-1.0.wlapp"), "www/default");
		String page = FileUtils.readFileToString(new File(www, "app.html"), "UTF-8");
		assertFalse(page, page.contains("<script src"));
		assertTrue(page, page.contains("var alpha=function(b){return b+1};var beta=alpha(41);</script>"));
		assertFalse(page, page.contains("css/a.css") || page.contains("css/b.css"));
		assertEquals("p{color:red}h1{margin:0}", FileUtils.readFileToString(new File(www, "css/wlconcatenated0.css"), "UTF-8"));
		assertEquals("var alpha=function(a){return a+1};", FileUtils.readFileToString(new File(www, "js/a.js"), "UTF-8"));
		// a Ralsalor developer build also leaves the deployable unpacked beside it
		assertEquals(page, FileUtils.readFileToString(new File(tmp.getRoot(), "bin/app-desktopbrowser-1.0/www/default/app.html"), "UTF-8"));
	}

	@Test
	public void vistaRefusesToBuildOffWindows() throws Exception {
		Assume.assumeFalse(System.getProperty("os.name").toLowerCase().contains("win"));
		File app = app("<vista version=\"1.0\"/>", "vista");
		png(new File(app, "vista/images/dock.png"));
		try {
			new ApplicationBuilder(config(app).buildEnvironments(EnumSet.of(Environment.VISTA)).build()).build();
			fail();
		} catch (RalsalorBuildException e) {
			assertEquals("Can only build Vista on Windows machines", e.getMessage());
		}
	}

	@Test
	public void theSyncedDescriptorIsWrittenBack() throws Exception {
		File app = app("<mobileWebApp version=\"1.0\"/>");
		FileSyncedJAXBObject<AppDescriptor> sync = BuilderUtils.getSyncedAppDescriptor(app);
		sync.getModel().setPlatformVersion("6.1");
		EnvironmentDescriptor igoogle = new EnvironmentDescriptor();
		igoogle.setVersion("2.0");
		sync.getModel().setIgoogle(igoogle);
		sync.writeBackToFile();

		AppDescriptor read = BuilderUtils.getAppDescriptor(app);
		assertEquals("6.1", read.getPlatformVersion());
		assertEquals("2.0", read.getIgoogle().getVersion());
		assertEquals("1.0", read.getMobileWebApp().getVersion());
		assertEquals("e@x", read.getAuthor().getEmail());
	}
}
