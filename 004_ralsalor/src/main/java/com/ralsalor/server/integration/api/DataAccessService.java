package com.ralsalor.server.integration.api;

/**
 * The server core's access to the Ralsalor database. The server core gives
 * it as the bean "dataAccessService" of conf/spring-server-core.xml.
 */
public interface DataAccessService {
}
