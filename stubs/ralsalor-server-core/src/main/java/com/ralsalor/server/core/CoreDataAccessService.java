/*
 * Stand-in for the Ralsalor server core's data access service, the bean
 * "dataAccessService" of conf/spring-server-core.xml: the server core is not
 * in the tree. It holds the database settings that the project's
 * configuration gives it.
 */
package com.ralsalor.server.core;

import com.ralsalor.server.integration.api.DataAccessService;

public class CoreDataAccessService implements DataAccessService {

	private String url;
	private String username;
	private String password;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
