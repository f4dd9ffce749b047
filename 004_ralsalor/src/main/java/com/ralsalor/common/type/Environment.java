package com.ralsalor.common.type;

/**
 * The environments a Ralsalor application is built for. The id of an
 * environment is the name of its folder in the application.
 */
public enum Environment {
	COMMON("common", EnvironmentCategory.COMMON, false),
	MOBILEWEBAPP("mobilewebapp", EnvironmentCategory.WEB, false),
	EMBEDDED("desktopbrowser", EnvironmentCategory.WEB, false),
	FACEBOOK("facebook", EnvironmentCategory.WEB, false),
	IGOOGLE("igoogle", EnvironmentCategory.WEB, true),
	DASHBOARD("dashboard", EnvironmentCategory.DESKTOP, false),
	AIR("air", EnvironmentCategory.DESKTOP, false),
	VISTA("vista", EnvironmentCategory.DESKTOP, true),
	WINDOWS8("windows8", EnvironmentCategory.DESKTOP, false),
	ANDROID("android", EnvironmentCategory.MOBILE, false),
	IPHONE("iphone", EnvironmentCategory.MOBILE, false),
	IPAD("ipad", EnvironmentCategory.MOBILE, false),
	BLACKBERRY("blackberry", EnvironmentCategory.MOBILE, false),
	WINDOWSPHONE("windowsphone", EnvironmentCategory.MOBILE, false),
	ANDROIDNATIVE("androidnative", EnvironmentCategory.NATIVE, false),
	IOSNATIVE("iosnative", EnvironmentCategory.NATIVE, false),
	JAVAMENATIVE("javamenative", EnvironmentCategory.NATIVE, false);

	public enum EnvironmentCategory {
		COMMON, WEB, DESKTOP, MOBILE, NATIVE
	}

	private final String id;
	private final EnvironmentCategory environmentCategory;
	private final boolean deprecated;

	private Environment(String id, EnvironmentCategory environmentCategory, boolean deprecated) {
		this.id = id;
		this.environmentCategory = environmentCategory;
		this.deprecated = deprecated;
	}

	/**
	 * @return the environment's id, the name of its folder in an application
	 */
	public String getId() {
		return id;
	}

	public EnvironmentCategory getEnvironmentCategory() {
		return environmentCategory;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	/**
	 * @param id an environment id (a folder name)
	 * @return the environment of that id, or null when there is none
	 */
	public static Environment get(String id) {
		for (Environment env : values()) {
			if (env.id.equals(id)) {
				return env;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return id;
	}
}
