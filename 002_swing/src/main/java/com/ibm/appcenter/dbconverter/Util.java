package com.ibm.appcenter.dbconverter;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the texts of the converter (messages.properties in this package).
 */
public class Util {

	/** The name of the message bundle. */
	private static final String BUNDLE_NAME = "com.ibm.appcenter.dbconverter.messages"; //$NON-NLS-1$

	/** The message bundle. */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Util() {
	}

	/**
	 * @param pKey The key of the text
	 * @return The text, or !key! if the bundle lacks it
	 */
	public static String getString(String pKey) {
		try {
			return RESOURCE_BUNDLE.getString(pKey);
		}
		catch (MissingResourceException e) {
			return '!' + pKey + '!';
		}
	}

	/**
	 * @param pKey The key of the text
	 * @param pArgs The values for the text's {0}, {1}...
	 * @return The formatted text, or !key! if the bundle lacks it
	 */
	public static String getString(String pKey, Object... pArgs) {
		return MessageFormat.format(getString(pKey), pArgs);
	}
}
