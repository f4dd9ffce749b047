package com.ralsalor.server.webapp;

import static org.junit.Assert.*;

import com.ralsalor.server.bundle.api.RalsalorBundles;
import com.ralsalor.server.bundle.project.JeeProjectActivator;
import com.ralsalor.server.core.CoreDataAccessService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JeeProjectActivatorTest {

	private static final String INITIALIZED = "com.ralsalor.server.bundle.project.initialized";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final String userDir = System.getProperty("user.dir");

	@After
	public void restore() {
		System.clearProperty("ralsalor.home");
		System.setProperty("user.dir", userDir);
	}

	private Server start() throws Exception {
		return JettyStart.start(new InetSocketAddress("127.0.0.1", 0), "/project");
	}

	@Test
	public void startsWithBothPropertyFilesAndStops() throws Exception {
		String home = folder.getRoot().getPath();
		System.setProperty("ralsalor.home", home);
		Server server = start();
		RalsalorBundles bundles = RalsalorBundles.instance;
		try {
			ServletContext context = ((ServletContextHandler) server.getHandler()).getServletContext();
			assertEquals(Boolean.TRUE, context.getAttribute(INITIALIZED));
			assertTrue(bundles.isServerStarted());
			assertEquals(home, System.getProperty("ralsalor.home"));
			CoreDataAccessService dataAccess = (CoreDataAccessService) bundles.getDataAccessService();
			assertEquals("jdbc:derby:" + home + "/database/ralsalor;create=true", dataAccess.getUrl());
			assertEquals("project", dataAccess.getUsername());
			try {
				bundles.lookupClassInBundles("com.ralsalor.NoSuchClass");
				fail();
			} catch (ClassNotFoundException expected) {
			}
		} finally {
			server.stop();
		}
		assertFalse(bundles.isServerStarted());
		assertNull(RalsalorBundles.instance);
	}

	@Test
	public void homeIsAFolderUnderTheWorkingDirectory() throws Exception {
		Assume.assumeTrue(System.getenv("RALSALOR_HOME") == null);
		System.setProperty("user.dir", folder.getRoot().getPath());
		start().stop();
		File home = new File(folder.getRoot(), "ralsalor.home/project");
		assertEquals(home.getPath(), System.getProperty("ralsalor.home"));
		assertTrue(home.isDirectory());
	}

	@Test
	public void homeComesFromTheEnvironment() throws Exception {
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), JettyStart.class.getName(), "0", "/project", "127.0.0.1");
		builder.environment().put("RALSALOR_HOME", folder.getRoot().getPath());
		Process process = builder.redirectErrorStream(true).start();
		try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = output.readLine()) != null && !line.contains("Ralsalor home folder:")) {
			}
			assertEquals("INFO: Ralsalor home folder: " + folder.getRoot().getPath(), line);
		} finally {
			process.destroy();
		}
	}

	@Test
	public void startFailsWithoutServerCore() throws Exception {
		JeeProjectActivator activator = new JeeProjectActivator();
		Field platform = JeeProjectActivator.class.getDeclaredField("platformClassLoader");
		platform.setAccessible(true);
		platform.set(activator, new ClassLoader(getClass().getClassLoader()) {
			public URL getResource(String name) {
				return name.equals("conf/spring-server-core.xml") ? null : super.getResource(name);
			}
		});
		System.setProperty("ralsalor.home", folder.getRoot().getPath());
		ServletContext context = new ServletContextHandler().getServletContext();
		try {
			activator.contextInitialized(new ServletContextEvent(context));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Spring configuration file conf/spring-server-core.xml not found.", e.getCause().getMessage());
		}
		assertEquals(Boolean.FALSE, context.getAttribute(INITIALIZED));
		assertFalse(activator.isServerStarted());
	}
}
