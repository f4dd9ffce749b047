package com.ibm.appcenter.dbconverter.derby50;

import com.ibm.appcenter.dbconverter.Config;
import com.ibm.appcenter.dbconverter.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an App Center database kept in Derby (the layout of appcenter.sql)
 * and copies the entities chosen in the configuration into the target database.
 */
public class Reader {

	/** The verbosity levels, as chosen in the GUI: a message shows when its level is at most the chosen one. */
	public static final int INFO = 1;
	public static final int ERROR = 2;
	public static final int DEBUG = 3;
	public static final int ALL = 4;

	/** The database layout, one CREATE TABLE per entity. */
	static final String SCHEMA = "appcenter.sql"; //$NON-NLS-1$

	/** Finds the table name of a CREATE TABLE statement. */
	private static final Pattern CREATE_TABLE = Pattern.compile("CREATE\\s+TABLE\\s+(\\w+)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

	/** The configuration. */
	Config mConfig;

	/** The log file during a conversion, or null. */
	PrintStream mLog;

	/** Rows copied and failed during a conversion. */
	int mCopied;
	int mFailed;

	/**
	 * @param pConfig The configuration of the conversion
	 */
	public Reader(Config pConfig) {
		mConfig = pConfig;
	}

	/**
	 * Convert the source database into the target database. Reports to the output
	 * stream and the log file; throws nothing.
	 */
	public void convert() {
		mCopied = 0;
		mFailed = 0;
		String logFile = mConfig.getLogFile();
		if (logFile != null && !logFile.equals("")) { //$NON-NLS-1$
			try {
				mLog = new PrintStream(new FileOutputStream(logFile, true), true, "UTF-8"); //$NON-NLS-1$
			}
			catch (IOException ex) {
				error(ex, "convert.logFailed", logFile); //$NON-NLS-1$
			}
		}
		String url = mConfig.getResolvedTargetConnection();
		report(INFO, Util.getString("convert.start", mConfig.getSource(), url)); //$NON-NLS-1$
		try (Connection source = openSource(); Connection target = source == null ? null : openTarget(url)) {
			if (source != null && target != null) {
				createMissingTables(target);
				copy(mConfig.isConvertingPrincipals(), source, target, "PRINCIPAL"); //$NON-NLS-1$
				copy(mConfig.isConvertingApplications(), source, target, "APPLICATION"); //$NON-NLS-1$
				copy(mConfig.isConvertingFeedbacks(), source, target, "FEEDBACK"); //$NON-NLS-1$
				copy(mConfig.isConvertingDevices(), source, target, "DEVICE"); //$NON-NLS-1$
				copy(mConfig.isConvertingInstalledApps(), source, target, "INSTALLED_APP"); //$NON-NLS-1$
				copy(mConfig.isConvertingAccessControl(), source, target, "ACCESS_CONTROL"); //$NON-NLS-1$
				report(INFO, Util.getString("convert.done", mCopied, mFailed)); //$NON-NLS-1$
			}
		}
		catch (Throwable th) {
			error(th, "convert.failed"); //$NON-NLS-1$
		}
		finally {
			if (mLog != null) {
				mLog.close();
				mLog = null;
			}
		}
	}

	/**
	 * @return The source database (embedded Derby), or null when it can't be opened
	 */
	Connection openSource() {
		try {
			return DriverManager.getConnection("jdbc:derby:" + mConfig.getSource()); //$NON-NLS-1$
		}
		catch (SQLException ex) {
			error(ex, "convert.sourceFailed", mConfig.getSource()); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * @param pUrl The target connection
	 * @return The target database, or null when it can't be opened
	 */
	Connection openTarget(String pUrl) {
		try {
			String driver = mConfig.getTargetDriverClassName();
			if (driver != null && !driver.equals("")) { //$NON-NLS-1$
				Class.forName(driver);
			}
			return DriverManager.getConnection(pUrl, mConfig.getTargetProperties());
		}
		catch (Exception ex) {
			error(ex, "convert.targetFailed", pUrl); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Create the tables of the App Center layout that the database lacks.
	 * 
	 * @param pConnection The database
	 * @throws IOException When the layout can't be read
	 */
	public void createMissingTables(Connection pConnection) throws IOException {
		String schema;
		try (InputStream in = Reader.class.getResourceAsStream(SCHEMA)) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String sql : schema.replaceAll("--[^\n]*", "").split(";")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Matcher matcher = CREATE_TABLE.matcher(sql);
			if (!matcher.find()) {
				continue;
			}
			String table = matcher.group(1);
			try (Statement stmt = pConnection.createStatement()) {
				try {
					stmt.executeQuery("SELECT COUNT(*) FROM " + table).close(); //$NON-NLS-1$
					continue;
				}
				catch (SQLException ex) {
					// missing: create it
				}
				report(ALL, Util.getString("sql.statement", sql.trim())); //$NON-NLS-1$
				stmt.executeUpdate(sql.trim());
				report(INFO, Util.getString("table.created", table)); //$NON-NLS-1$
			}
			catch (SQLException ex) {
				error(ex, "table.createFailed", table); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Copy the rows of one entity's table, each row on its own.
	 * 
	 * @param pConverting Whether the entity is to be converted
	 * @param pSource The source database
	 * @param pTarget The target database
	 * @param pTable The table of the entity
	 */
	void copy(boolean pConverting, Connection pSource, Connection pTarget, String pTable) {
		if (!pConverting) {
			return;
		}
		int copied = 0;
		int failed = 0;
		try (Statement select = pSource.createStatement();
			ResultSet rs = select.executeQuery("SELECT * FROM " + pTable)) { //$NON-NLS-1$
			ResultSetMetaData meta = rs.getMetaData();
			int columns = meta.getColumnCount();
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			for (int i = 1; i <= columns; i++) {
				names.append(i > 1 ? ", " : "").append(meta.getColumnName(i)); //$NON-NLS-1$ //$NON-NLS-2$
				marks.append(i > 1 ? ", ?" : "?"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String sql = "INSERT INTO " + pTable + " (" + names + ") VALUES (" + marks + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			report(ALL, Util.getString("sql.statement", sql)); //$NON-NLS-1$
			try (PreparedStatement insert = pTarget.prepareStatement(sql)) {
				while (rs.next()) {
					StringBuilder row = new StringBuilder();
					for (int i = 1; i <= columns; i++) {
						Object value = rs.getObject(i);
						if (value instanceof Blob) {
							Blob blob = (Blob) value;
							value = blob.getBytes(1, (int) blob.length());
						}
						if (value == null) {
							insert.setNull(i, meta.getColumnType(i));
						}
						else {
							insert.setObject(i, value);
						}
						row.append(i > 1 ? ", " : "").append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					try {
						insert.executeUpdate();
						copied++;
						report(DEBUG, Util.getString("row.copied", pTable, row)); //$NON-NLS-1$
					}
					catch (SQLException ex) {
						failed++;
						error(ex, "row.failed", pTable, row); //$NON-NLS-1$
					}
				}
			}
			report(INFO, Util.getString("table.copied", copied, pTable, failed)); //$NON-NLS-1$
		}
		catch (SQLException ex) {
			error(ex, "table.copyFailed", pTable); //$NON-NLS-1$
		}
		mCopied += copied;
		mFailed += failed;
	}

	/**
	 * Report an error: its message always, the exception's chain at ERROR, its stack at ALL.
	 * 
	 * @param pError The error
	 * @param pKey The text's key; the error's message is its last argument
	 * @param pArgs The text's other arguments
	 */
	void error(Throwable pError, String pKey, Object... pArgs) {
		Object[] args = Arrays.copyOf(pArgs, pArgs.length + 1);
		args[pArgs.length] = pError.getMessage();
		report(INFO, Util.getString(pKey, args));
		for (Throwable th = pError; th != null; th = next(th)) {
			report(ERROR, Util.getString("convert.detail", th instanceof SQLException //$NON-NLS-1$
				? th.getClass().getName() + " [" + ((SQLException) th).getSQLState() + "] " + th.getMessage() //$NON-NLS-1$ //$NON-NLS-2$
				: th.toString()));
		}
		if (mConfig.getVerboseLevel() >= ALL) {
			print(pError);
		}
	}

	private static Throwable next(Throwable pError) {
		if (pError instanceof SQLException && ((SQLException) pError).getNextException() != null) {
			return ((SQLException) pError).getNextException();
		}
		return pError.getCause();
	}

	private void print(Throwable pError) {
		if (mConfig.getOutputStream() != null) {
			pError.printStackTrace(mConfig.getOutputStream());
		}
		if (mLog != null) {
			pError.printStackTrace(mLog);
		}
	}

	/**
	 * Write a message to the output stream and the log file, if its level is chosen.
	 * 
	 * @param pLevel The message's level
	 * @param pMessage The message
	 */
	void report(int pLevel, String pMessage) {
		if (pLevel > mConfig.getVerboseLevel()) {
			return;
		}
		if (mConfig.getOutputStream() != null) {
			mConfig.getOutputStream().println(pMessage);
		}
		if (mLog != null) {
			mLog.println(pMessage);
		}
	}
}
