package com.ibm.appcenter.dbconverter;

import java.io.PrintStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The configuration of one conversion: the source database, the target
 * database and how to reach it, the log file, the verbosity and the data
 * entities to convert.
 */
public class Config {

	/** The placeholder for the target path in the target connection. */
	public static final String TARGET_PLACEHOLDER = "${appcenter.target}"; //$NON-NLS-1$

	/** The target property holding the user. */
	static final String USER = "user"; //$NON-NLS-1$

	/** The target property holding the password. */
	static final String PASSWORD = "password"; //$NON-NLS-1$

	/** The source database folder (Derby). */
	String mSource;

	/** The target database path, stands for ${appcenter.target}. */
	String mTarget;

	/** The JDBC driver class of the target. */
	String mTargetDriverClassName = "org.apache.derby.jdbc.EmbeddedDriver"; //$NON-NLS-1$

	/** The JDBC URL of the target. */
	String mTargetConnection = "jdbc:derby:" + TARGET_PLACEHOLDER + ";create=true"; //$NON-NLS-1$ //$NON-NLS-2$

	/** The connection properties of the target, user and password included. */
	final Map<String, String> mTargetProperties = new TreeMap<String, String>();

	/** The log file, "" for none. */
	String mLogFile = ""; //$NON-NLS-1$

	/** The verbosity: 1 info, 2 error, 3 debug, 4 all. */
	int mVerboseLevel = 2;

	boolean mConvertingApplications = true;
	boolean mConvertingFeedbacks = true;
	boolean mConvertingPrincipals = true;
	boolean mConvertingDevices = true;
	boolean mConvertingInstalledApps = true;
	boolean mConvertingAccessControl = true;

	/** Where the messages go. */
	PrintStream mOutputStream = System.out;

	public String getSource() {
		return mSource;
	}

	public void setSource(String pSource) {
		mSource = pSource;
	}

	public String getTarget() {
		return mTarget;
	}

	public void setTarget(String pTarget) {
		mTarget = pTarget;
	}

	public String getTargetDriverClassName() {
		return mTargetDriverClassName;
	}

	public void setTargetDriverClassName(String pTargetDriverClassName) {
		mTargetDriverClassName = pTargetDriverClassName;
	}

	public String getTargetConnection() {
		return mTargetConnection;
	}

	public void setTargetConnection(String pTargetConnection) {
		mTargetConnection = pTargetConnection;
	}

	/**
	 * @return The target connection with ${appcenter.target} replaced by the target path
	 */
	public String getResolvedTargetConnection() {
		if (mTargetConnection == null || mTarget == null) {
			return mTargetConnection;
		}
		return mTargetConnection.replace(TARGET_PLACEHOLDER, mTarget);
	}

	public String getTargetUser() {
		return getTargetProperty(USER);
	}

	public void setTargetUser(String pTargetUser) {
		setTargetProperty(USER, pTargetUser);
	}

	public String getTargetPassword() {
		return getTargetProperty(PASSWORD);
	}

	public void setTargetPassword(String pTargetPassword) {
		setTargetProperty(PASSWORD, pTargetPassword);
	}

	private String getTargetProperty(String pKey) {
		String value = mTargetProperties.get(pKey);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	private void setTargetProperty(String pKey, String pValue) {
		if (pValue == null || pValue.equals("")) { //$NON-NLS-1$
			mTargetProperties.remove(pKey);
		}
		else {
			mTargetProperties.put(pKey, pValue);
		}
	}

	public void addTargetProperty(String pKey, String pValue) {
		mTargetProperties.put(pKey, pValue);
	}

	public void removeTargetProperty(String pKey) {
		mTargetProperties.remove(pKey);
	}

	/**
	 * @return The target properties as rows {key, value}
	 */
	public Object[][] getTargetPropertiesForTable() {
		Object[][] rows = new Object[mTargetProperties.size()][];
		int i = 0;
		for (Map.Entry<String, String> entry : mTargetProperties.entrySet()) {
			rows[i++] = new Object[] { entry.getKey(), entry.getValue() };
		}
		return rows;
	}

	/**
	 * @return The target properties to connect with
	 */
	public Properties getTargetProperties() {
		Properties props = new Properties();
		props.putAll(mTargetProperties);
		return props;
	}

	public String getLogFile() {
		return mLogFile;
	}

	public void setLogFile(String pLogFile) {
		mLogFile = pLogFile;
	}

	public int getVerboseLevel() {
		return mVerboseLevel;
	}

	public void setVerboseLevel(int pVerboseLevel) {
		mVerboseLevel = pVerboseLevel;
	}

	public boolean isConvertingApplications() {
		return mConvertingApplications;
	}

	public void setConvertingApplications(boolean pConverting) {
		mConvertingApplications = pConverting;
	}

	public boolean isConvertingFeedbacks() {
		return mConvertingFeedbacks;
	}

	public void setConvertingFeedbacks(boolean pConverting) {
		mConvertingFeedbacks = pConverting;
	}

	public boolean isConvertingPrincipals() {
		return mConvertingPrincipals;
	}

	public void setConvertingPrincipals(boolean pConverting) {
		mConvertingPrincipals = pConverting;
	}

	public boolean isConvertingDevices() {
		return mConvertingDevices;
	}

	public void setConvertingDevices(boolean pConverting) {
		mConvertingDevices = pConverting;
	}

	public boolean isConvertingInstalledApps() {
		return mConvertingInstalledApps;
	}

	public void setConvertingInstalledApps(boolean pConverting) {
		mConvertingInstalledApps = pConverting;
	}

	public boolean isConvertingAccessControl() {
		return mConvertingAccessControl;
	}

	public void setConvertingAccessControl(boolean pConverting) {
		mConvertingAccessControl = pConverting;
	}

	public PrintStream getOutputStream() {
		return mOutputStream;
	}

	public void setOutputStream(PrintStream pOutputStream) {
		mOutputStream = pOutputStream;
	}
}
