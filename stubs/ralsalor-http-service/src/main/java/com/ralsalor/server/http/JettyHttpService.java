/*
 * Stand-in for the Ralsalor platform's HTTP service (ExtendedHttpService), which
 * is not in the tree: a Jetty 9.4 server whose one servlet hands each request to
 * the servlet or resources registered under the longest matching alias, through
 * the filters whose pattern matches the path, as the OSGi HTTP service does.
 */
package com.ralsalor.server.http;

import com.ralsalor.server.bundle.api.ExtendedHttpService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.NamespaceException;

public class JettyHttpService implements ExtendedHttpService {

	private static final String DEFAULT_RESOURCE = "/";

	private final Server server = new Server();
	private final ServletContextHandler handler = new ServletContextHandler();
	private final Map<String, Registration> registrations = new ConcurrentHashMap<String, Registration>();
	private final List<FilterRegistration> filters = new CopyOnWriteArrayList<FilterRegistration>();

	private static class Registration {
		final Servlet servlet;
		final HttpContext context;
		final boolean isDefault;

		Registration(Servlet servlet, HttpContext context, boolean isDefault) {
			this.servlet = servlet;
			this.context = context;
			this.isDefault = isDefault;
		}
	}

	private static class FilterRegistration {
		final Filter filter;
		final String pattern;

		FilterRegistration(Filter filter, String pattern) {
			this.filter = filter;
			this.pattern = pattern;
		}

		boolean matches(String path) {
			if (pattern.endsWith("/*")) {
				String prefix = pattern.substring(0, pattern.length() - 2);
				return path.equals(prefix) || path.startsWith(prefix + "/");
			}
			return path.equals(pattern);
		}
	}

	/**
	 * Serves the resources under a name through an {@link HttpContext}.
	 */
	private static class ResourceServlet extends HttpServlet {
		private final String name;
		private final HttpContext context;

		ResourceServlet(String name, HttpContext context) {
			this.name = name;
			this.context = context;
		}

		protected void doGet(HttpServletRequest request,
				HttpServletResponse response) throws IOException {
			String pathInfo = request.getPathInfo();
			String path = (name.endsWith("/") ? name.substring(0,
					name.length() - 1) : name)
					+ (pathInfo == null ? "" : pathInfo);
			URL url = context.getResource(path);
			if (url == null || url.getPath().endsWith("/")
					|| new File(url.getPath()).isDirectory()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			String mimeType = context.getMimeType(path);
			response.setContentType(mimeType != null ? mimeType
					: getServletContext().getMimeType(url.getPath()));
			try (InputStream in = url.openStream()) {
				in.transferTo(response.getOutputStream());
			} catch (IOException e) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}
	}

	/**
	 * @param host
	 *            the address to listen on, null for all
	 * @param port
	 *            the port, 0 for a free one
	 */
	public JettyHttpService(String host, int port) {
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(host);
		connector.setPort(port);
		server.addConnector(connector);
		handler.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest request,
					HttpServletResponse response) throws ServletException,
					IOException {
				dispatch(request, response);
			}
		}), "/*");
		server.setHandler(handler);
	}

	/**
	 * Starts the server and registers the default resource.
	 * 
	 * @return the port listened on
	 */
	public int start() throws Exception {
		server.start();
		registerDefaultResource();
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	private void dispatch(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String path = request.getPathInfo() == null ? "/" : request
				.getPathInfo();
		String alias = path;
		while (!registrations.containsKey(alias) && !alias.equals("/")) {
			int slash = alias.lastIndexOf('/');
			alias = slash > 0 ? alias.substring(0, slash) : "/";
		}
		final Registration registration = registrations.get(alias);
		if (registration == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		final String servletPath = alias.equals("/") ? "" : alias;
		final String pathInfo = path.length() > servletPath.length() ? path
				.substring(servletPath.length()) : null;
		HttpServletRequest aliasRequest = new HttpServletRequestWrapper(request) {
			public String getServletPath() {
				return servletPath;
			}

			public String getPathInfo() {
				return pathInfo;
			}
		};
		if (!registration.context.handleSecurity(aliasRequest, response)) {
			return;
		}
		final List<Filter> chain = new java.util.ArrayList<Filter>();
		for (FilterRegistration filter : filters) {
			if (filter.matches(path)) {
				chain.add(filter.filter);
			}
		}
		new FilterChain() {
			private int next;

			public void doFilter(ServletRequest request,
					ServletResponse response) throws IOException,
					ServletException {
				if (next < chain.size()) {
					chain.get(next++).doFilter(request, response, this);
				} else {
					registration.servlet.service(request, response);
				}
			}
		}.doFilter(aliasRequest, response);
	}

	private void register(String alias, Servlet servlet, Dictionary initparams,
			HttpContext context, boolean isDefault) throws ServletException,
			NamespaceException {
		Registration registered = registrations.get(alias);
		if (registered != null && !registered.isDefault) {
			throw new NamespaceException("Alias " + alias
					+ " is already registered");
		}
		servlet.init(new Config(initparams));
		registrations.put(alias, new Registration(servlet,
				context != null ? context : createDefaultHttpContext(),
				isDefault));
		if (registered != null) {
			registered.servlet.destroy();
		}
	}

	public void registerServlet(String alias, Servlet servlet,
			Dictionary initparams, HttpContext context)
			throws ServletException, NamespaceException {
		register(alias, servlet, initparams, context, false);
	}

	public void registerResources(String alias, String name,
			HttpContext context) throws NamespaceException {
		if (context == null) {
			context = createDefaultHttpContext();
		}
		try {
			register(alias, new ResourceServlet(name, context), null, context,
					false);
		} catch (ServletException e) {
			throw new IllegalStateException(e);
		}
	}

	public void unregister(String alias) {
		Registration registration = registrations.remove(alias);
		if (registration == null) {
			throw new IllegalArgumentException("Alias " + alias
					+ " is not registered");
		}
		registration.servlet.destroy();
	}

	public HttpContext createDefaultHttpContext() {
		return new HttpContext() {
			public boolean handleSecurity(HttpServletRequest request,
					HttpServletResponse response) {
				return true;
			}

			public URL getResource(String name) {
				name = name.startsWith("/") ? name.substring(1) : name;
				return JettyHttpService.class.getClassLoader().getResource(
						name.endsWith("/") ? name + "index.html" : name);
			}

			public String getMimeType(String name) {
				return null;
			}
		};
	}

	public void registerFilter(Filter filter, String pattern,
			Dictionary initparams, HttpContext context) {
		try {
			filter.init(new Config(initparams));
		} catch (ServletException e) {
			throw new IllegalStateException(e);
		}
		filters.add(new FilterRegistration(filter, pattern));
	}

	public void unregisterFilter(Filter filter) {
		for (FilterRegistration registration : filters) {
			if (registration.filter == filter) {
				filters.remove(registration);
				filter.destroy();
			}
		}
	}

	public void registerDefaultResource() {
		if (!registrations.containsKey(DEFAULT_RESOURCE)) {
			try {
				HttpContext context = createDefaultHttpContext();
				register(DEFAULT_RESOURCE, new ResourceServlet("/default",
						context),
						null, context, true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The servlet and filter configuration: the init parameters and Jetty's
	 * servlet context.
	 */
	private class Config implements ServletConfig, FilterConfig {
		private final Dictionary initparams;

		Config(Dictionary initparams) {
			this.initparams = initparams != null ? initparams
					: new Hashtable<String, String>();
		}

		public String getServletName() {
			return getClass().getName();
		}

		public String getFilterName() {
			return getClass().getName();
		}

		public ServletContext getServletContext() {
			return handler.getServletContext();
		}

		public String getInitParameter(String name) {
			Object value = initparams.get(name);
			return value == null ? null : value.toString();
		}

		public Enumeration<String> getInitParameterNames() {
			return Collections.enumeration(Collections.list(initparams.keys()));
		}
	}
}
