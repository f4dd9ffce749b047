package com.ralsalor.builder.sourcemanager.handlers.upgrade5_0_2;

import com.ralsalor.builder.sourcemanager.handlers.project.RealmOrigin;
import com.ralsalor.core.auth.schema.SecurityTestType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The security tests that the 5.0.2 upgrade handlers find to be needed, by the origin
 * of the realm they test, until the handler that writes them takes them.
 */
public class UpgradeContext {

	private static final Map<SecurityTestType, RealmOrigin> securityTests = new LinkedHashMap<SecurityTestType, RealmOrigin>();

	private UpgradeContext() {
	}

	public static synchronized void addSecurityTest(RealmOrigin origin, SecurityTestType securityTest) {
		securityTests.put(securityTest, origin);
	}

	/**
	 * @return the security tests added since the last call, in the order they were added; the context forgets them
	 */
	public static synchronized Collection<SecurityTestType> getSecurityTests() {
		Collection<SecurityTestType> tests = new ArrayList<SecurityTestType>(securityTests.keySet());
		securityTests.clear();
		return tests;
	}
}
