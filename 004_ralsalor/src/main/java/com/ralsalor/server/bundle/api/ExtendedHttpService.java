package com.ralsalor.server.bundle.api;

import java.util.Dictionary;

import javax.servlet.Filter;

import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;

/**
 * The platform's HTTP service: an OSGi {@link HttpService} that also
 * registers servlet filters and the platform's default resource.
 */
public interface ExtendedHttpService extends HttpService {

	/**
	 * Registers a filter in front of the requests whose path matches the
	 * pattern.
	 * 
	 * @param filter
	 *            the filter, initialized here
	 * @param pattern
	 *            a path ("/a/b") or a path prefix ("/a/*")
	 * @param initparams
	 *            the filter's init parameters, may be null
	 * @param context
	 *            the HTTP context of the filter's web application, may be
	 *            null
	 */
	void registerFilter(Filter filter, String pattern, Dictionary initparams,
			HttpContext context);

	/**
	 * Unregisters and destroys a filter.
	 * 
	 * @param filter
	 *            the filter
	 */
	void unregisterFilter(Filter filter);

	/**
	 * Registers the platform's default resource at "/" unless a web
	 * application holds it.
	 */
	void registerDefaultResource();
}
