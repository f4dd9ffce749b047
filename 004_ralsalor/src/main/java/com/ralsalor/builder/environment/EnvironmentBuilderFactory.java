/*
 * Creates and caches one EnvironmentBuilder per target Environment, choosing the concrete builder
 * class through a switch; the static helper repeats the same environment-to-class mapping so
 * callers can ask whether a type fits an environment's builder without building one. The three
 * native environments reuse the Android, J2ME and iPhone builder classes. The cache belongs to
 * each factory instance and is keyed only by environment, so the first call for an environment
 * fixes the config and upgrade flag of the builder that later calls receive.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.InvalidEnvironmentException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;

import java.util.HashMap;
import java.util.Map;

public class EnvironmentBuilderFactory {

	/**
	 * Created on first use by get; holds at most one builder per Environment value for this
	 * factory instance.
	 */
	private Map<Environment, EnvironmentBuilder> cache = null;

	/**
	 * Same as the three-argument form with performUpgrade false; a builder already cached is
	 * returned as it is, even if it was created with the upgrade flag set.
	 */
	public EnvironmentBuilder get(Environment env, BuildConfiguration config) throws RalsalorBuildException {
		return get(env, config, false);
	}

	/**
	 * The config null check runs before the cache lookup, so a null config fails even when a
	 * builder is already cached. A null env passes the lookup, since HashMap accepts null keys,
	 * and then fails with a NullPointerException when the switch reads it.
	 */
	public EnvironmentBuilder get(Environment env, BuildConfiguration config, boolean performUpgrade) throws RalsalorBuildException {

		if (config == null) throw new NullPointerException("Cannot instantiate an EnvironmentBuilder with a null config");
		if (cache == null) cache = new HashMap<Environment, EnvironmentBuilder>();

		EnvironmentBuilder builder = cache.get(env);

		if (builder == null) {

			// EMBEDDED maps to DesktopBrowserBuilder. ANDROIDNATIVE and IOSNATIVE build new
			// instances of the Android and iPhone builder classes, cached under their own keys and
			// not shared with ANDROID or IPHONE.
			switch (env) {

			case AIR:
				builder = new AirBuilder(config, performUpgrade);
				break;

			case ANDROID:
				builder = new AndroidBuilder(config, performUpgrade);
				break;

			case BLACKBERRY:
				builder = new BlackberryBuilder(config, performUpgrade);
				break;

			case EMBEDDED:
				builder = new DesktopBrowserBuilder(config, performUpgrade);
				break;

			case FACEBOOK:
				builder = new FacebookBuilder(config, performUpgrade);
				break;

			case IGOOGLE:
				builder = new IGoogleBuilder(config, performUpgrade);
				break;

			case IPAD:
				builder = new IPadBuilder(config, performUpgrade);
				break;

			case IPHONE:
				builder = new IPhoneBuilder(config, performUpgrade);
				break;

			case MOBILEWEBAPP:
				builder = new MobileWebAppBuilder(config, performUpgrade);
				break;

			case DASHBOARD:
				builder = new DashboardBuilder(config, performUpgrade);
				break;

			case VISTA:
				builder = new VistaBuilder(config, performUpgrade);
				break;

			case WINDOWSPHONE:
				builder = new WindowsPhoneBuilder(config, performUpgrade);
				break;

			case WINDOWS8:
				builder = new Windows8Builder(config, performUpgrade);
				break;

			case COMMON:
				builder = new CommonBuilder(config, performUpgrade);
				break;

			// ANDROIDNATIVE/JAVAMENATIVE/IOSNATIVE use the ANDROID/J2ME/IPHONE builders.
			case ANDROIDNATIVE:
				builder = new AndroidBuilder(config, performUpgrade);
				break;

			case JAVAMENATIVE:
				builder = new J2MEBuilder(config, performUpgrade);
				break;

			case IOSNATIVE:
				builder = new IPhoneBuilder(config, performUpgrade);
				break;

			default:
				throw new InvalidEnvironmentException("Unable to create an EnvironmentBuilder from '" + env + "'");
			}
			// Only a builder that was created successfully is stored, because an unmapped
			// environment throws before reaching this line.
			cache.put(env, builder);
		}

		return builder;
	}

	/**
	 * Answers clazz.isAssignableFrom(builderClass), so the result is true when clazz is the
	 * builder class itself or one of its supertypes. For example, (AIR, EnvironmentBuilder.class)
	 * is true because AirBuilder is used as an EnvironmentBuilder in get. Nothing is instantiated
	 * or cached here.
	 */
	public static boolean isImplementsInterface(Environment env, Class<?> clazz) throws InvalidEnvironmentException {

		switch (env) {

		case AIR:
			return clazz.isAssignableFrom(AirBuilder.class);

		case ANDROID:
			return clazz.isAssignableFrom(AndroidBuilder.class);
		case BLACKBERRY:
			return clazz.isAssignableFrom(BlackberryBuilder.class);
		case EMBEDDED:
			return clazz.isAssignableFrom(DesktopBrowserBuilder.class);
		case FACEBOOK:
			return clazz.isAssignableFrom(FacebookBuilder.class);
		case IGOOGLE:
			return clazz.isAssignableFrom(IGoogleBuilder.class);
		case IPAD:
			return clazz.isAssignableFrom(IPadBuilder.class);
		case IPHONE:
			return clazz.isAssignableFrom(IPhoneBuilder.class);
		case MOBILEWEBAPP:
			return clazz.isAssignableFrom(MobileWebAppBuilder.class);
		case DASHBOARD:
			return clazz.isAssignableFrom(DashboardBuilder.class);
		case VISTA:
			return clazz.isAssignableFrom(VistaBuilder.class);
		case WINDOWSPHONE:
			return clazz.isAssignableFrom(WindowsPhoneBuilder.class);
		case WINDOWS8:
			return clazz.isAssignableFrom(Windows8Builder.class);
		case COMMON:
			return clazz.isAssignableFrom(CommonBuilder.class);
		case ANDROIDNATIVE:
			return clazz.isAssignableFrom(AndroidBuilder.class);			// ANDROIDNATIVE uses the ANDROID builder.
		case JAVAMENATIVE:
			return clazz.isAssignableFrom(J2MEBuilder.class);				// JAVAMENATIVE uses the J2ME builder.
		case IOSNATIVE:
			return clazz.isAssignableFrom(IPhoneBuilder.class);				// IOSNATIVE uses the IPHONE builder.
			
		default:
			throw new InvalidEnvironmentException("Invalid environment '" + env + "'");
		}
	}
}
