package com.ralsalor.server.webapp;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the Ralsalor project web application in Jetty: its web.xml
 * (webapp/WEB-INF on the class path) registers JeeProjectActivator, which
 * finds the conf files on the class path.
 * <p>
 * Arguments: [port [context path [host]]], by default 8080, /ralsalor and
 * every address.
 */
public class JettyStart {

	/**
	 * Starts Jetty with the web application.
	 * 
	 * @param address
	 *            the address to listen on
	 * @param contextPath
	 *            the web application's context path
	 * @return the started server; its handler is the web application
	 */
	public static Server start(InetSocketAddress address, String contextPath)
			throws Exception {
		Server server = new Server(address);
		WebAppContext webApplication = new WebAppContext();
		webApplication.setContextPath(contextPath);
		webApplication.setResourceBase(JettyStart.class.getResource("/webapp")
				.toExternalForm());
		webApplication.setParentLoaderPriority(true);
		webApplication.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApplication);
		server.setStopAtShutdown(true);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String contextPath = args.length > 1 ? args[1] : "/ralsalor";
		InetSocketAddress address = args.length > 2 ? new InetSocketAddress(
				args[2], port) : new InetSocketAddress(port);
		start(address, contextPath).join();
	}
}
