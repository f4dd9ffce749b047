package com.ralsalor.server.example;

import com.ralsalor.server.bundle.api.WebApplication;
import com.ralsalor.server.http.HttpServiceActivator;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Application;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The example of a {@link WebApplication}: it registers the static folder
 * example/web at /example (welcome file index.html), a servlet at /hello, a
 * filter in front of it that stamps its responses, and a RESTEasy application
 * at /rest. Its main starts Felix with the platform's HTTP service stand-in,
 * then the example as a Spring bean of the system bundle.
 * <p>
 * Arguments: [port [host]], by default 8080 and every address.
 */
public class ExampleWebApplication extends WebApplication {

	private final Bundle bundle;

	public ExampleWebApplication(Bundle bundle) {
		super("/example", "/example/web", "index.html");
		this.bundle = bundle;
	}

	/**
	 * The example runs from the class path, in Felix's system bundle.
	 */
	protected Bundle getBundle() {
		return bundle;
	}

	protected void registerFiltersAndServlets() {
		registerServlet(new HelloServlet(), "/hello", null);
		registerFilter(new StampFilter(), "/hello/*");
		registerResteasyApplication(GreetingApplication.class.getName(),
				"/rest");
	}

	public static class HelloServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request,
				HttpServletResponse response) throws IOException {
			response.setContentType("text/plain");
			response.getWriter().print("Hello from " + request.getServletPath());
		}
	}

	public static class StampFilter implements Filter {
		public void init(FilterConfig filterConfig) {
		}

		public void doFilter(ServletRequest request, ServletResponse response,
				FilterChain chain) throws IOException, ServletException {
			((HttpServletResponse) response).setHeader("X-Ralsalor-Example",
					"filtered");
			chain.doFilter(request, response);
		}

		public void destroy() {
		}
	}

	public static class GreetingApplication extends Application {
		public Set<Class<?>> getClasses() {
			return Collections.<Class<?>> singleton(GreetingResource.class);
		}
	}

	@Path("/greeting")
	public static class GreetingResource {
		@GET
		@Produces("text/plain")
		public String greet(@QueryParam("name") String name) {
			return "Greetings, " + name;
		}
	}

	/**
	 * Starts Felix with the HTTP service stand-in in its system bundle.
	 * 
	 * @param host
	 *            the HTTP service's address, null for every address
	 * @param port
	 *            the HTTP service's port, 0 for a free one
	 */
	public static Felix startFramework(String host, int port) throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put(Constants.FRAMEWORK_STORAGE,
				Files.createTempDirectory("felix").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN,
				Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		if (host != null) {
			config.put("org.osgi.service.http.host", host);
		}
		config.put(HttpServiceActivator.PORT, String.valueOf(port));
		config.put("felix.systembundle.activators",
				Collections.singletonList(new HttpServiceActivator()));
		Felix felix = new Felix(config);
		felix.start();
		return felix;
	}

	/**
	 * Starts the example as a Spring bean of the framework's system bundle;
	 * closing the context destroys it.
	 */
	public static GenericApplicationContext startExample(Felix felix) {
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean(ExampleWebApplication.class, felix);
		context.refresh();
		return context;
	}

	public static void main(String[] args) throws Exception {
		Felix felix = startFramework(args.length > 1 ? args[1] : null,
				args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		GenericApplicationContext context = startExample(felix);
		context.registerShutdownHook();
		felix.waitForStop(0);
	}
}
