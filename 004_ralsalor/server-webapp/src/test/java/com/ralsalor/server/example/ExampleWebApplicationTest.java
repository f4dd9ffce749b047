package com.ralsalor.server.example;

import static org.junit.Assert.*;

import com.ralsalor.server.http.HttpServiceActivator;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.service.http.HttpService;
import org.springframework.context.support.GenericApplicationContext;

public class ExampleWebApplicationTest {

	private String base;

	private HttpURLConnection get(String path) throws Exception {
		return (HttpURLConnection) new URL(base + path).openConnection();
	}

	private String read(String path) throws Exception {
		try (InputStream in = get(path).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void answersItsResourcesUntilDestroyed() throws Exception {
		Felix felix = ExampleWebApplication.startFramework("127.0.0.1", 0);
		try {
			base = "http://127.0.0.1:" + felix.getBundleContext().getServiceReference(HttpService.class)
					.getProperty(HttpServiceActivator.PORT);
			GenericApplicationContext example = ExampleWebApplication.startExample(felix);
			assertTrue(read("/example").contains("Ralsalor example web application"));
			HttpURLConnection hello = get("/hello");
			assertEquals("filtered", hello.getHeaderField("X-Ralsalor-Example"));
			assertEquals("Hello from /hello", read("/hello"));
			assertEquals("Greetings, Ralsalor", read("/rest/greeting?name=Ralsalor"));

			example.close();
			for (String path : new String[] { "/example/index.html", "/hello", "/rest/greeting" }) {
				assertEquals(path, HttpURLConnection.HTTP_NOT_FOUND, get(path).getResponseCode());
			}
			assertTrue(read("/").contains("no web application is registered"));
		} finally {
			felix.stop();
			felix.waitForStop(10000);
		}
	}
}
