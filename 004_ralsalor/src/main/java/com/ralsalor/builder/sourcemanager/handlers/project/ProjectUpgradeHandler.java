package com.ralsalor.builder.sourcemanager.handlers.project;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.sourcemanager.handlers.SourceHandler;
import com.ralsalor.common.lang.Version;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * A handler that upgrades a Ralsalor project folder (apps, components, adapters, server/conf)
 * to a newer platform version.
 */
public interface ProjectUpgradeHandler extends SourceHandler {

	/**
	 * @param project the project folder
	 * @param parameters the handler's parameters, may be null
	 * @param applicationNames the applications, folders of project/apps
	 * @param shellComponentsNames the shell components, folders of project/components
	 * @param adaptersNames the adapters, folders of project/adapters
	 * @param latestSourceVersion the platform version to upgrade to
	 */
	void init(File project, Map<String, String> parameters, Collection<String> applicationNames, Collection<String> shellComponentsNames, Collection<String> adaptersNames, Version latestSourceVersion) throws UpgradeException;

	/**
	 * Backs up and upgrades each application, then rebuilds its environments.
	 */
	void upgradeApplications() throws SourceHandlingException;

	/**
	 * Backs up and upgrades each shell component.
	 */
	void upgradeShellComponents() throws SourceHandlingException;

	/**
	 * Backs up and upgrades each adapter.
	 */
	void upgradeAdapters() throws SourceHandlingException;
}
