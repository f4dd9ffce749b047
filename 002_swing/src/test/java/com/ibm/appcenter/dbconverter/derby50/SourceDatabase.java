package com.ibm.appcenter.dbconverter.derby50;

import com.ibm.appcenter.dbconverter.Config;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Test data: an App Center Derby database with two rows of each entity.
 */
public class SourceDatabase {

	/** The tables, in the order of the converter. */
	public static final String[] TABLES = { "PRINCIPAL", "APPLICATION", "FEEDBACK", "DEVICE", "INSTALLED_APP", "ACCESS_CONTROL" };

	public static void create(File pFolder) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:derby:" + pFolder + ";create=true");
			Statement stmt = con.createStatement()) {
			new Reader(new Config()).createMissingTables(con);
			stmt.executeUpdate("INSERT INTO PRINCIPAL VALUES ('alice', 0), ('staff', 1)");
			stmt.executeUpdate("INSERT INTO APPLICATION VALUES ('com.acme.a', '1.0', 'android', 'http://apps/a.apk', CAST(X'89504E47' AS BLOB)),"
				+ " ('com.acme.b', '2.1', 'android', 'http://apps/b.apk', NULL)");
			stmt.executeUpdate("INSERT INTO FEEDBACK VALUES ('com.acme.a', '1.0', 'alice', 4, 'fine'), ('com.acme.b', '2.1', 'alice', 2, NULL)");
			stmt.executeUpdate("INSERT INTO DEVICE VALUES ('d1', 'alice', 'android', 'Acme', 'A1', 'phone', 'android 4.0'),"
				+ " ('d2', 'alice', 'android', 'Acme', 'T2', 'tablet', 'android 4.1')");
			stmt.executeUpdate("INSERT INTO INSTALLED_APP VALUES ('d1', 'com.acme.a', '1.0'), ('d2', 'com.acme.b', '2.1')");
			stmt.executeUpdate("INSERT INTO ACCESS_CONTROL VALUES ('com.acme.a', 'staff'), ('com.acme.b', 'alice')");
		}
	}

	/**
	 * @return The number of rows of each of TABLES in the Derby database
	 */
	public static String count(String pUrl) throws Exception {
		StringBuilder counts = new StringBuilder();
		try (Connection con = DriverManager.getConnection(pUrl); Statement stmt = con.createStatement()) {
			for (String table : TABLES) {
				try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + table)) {
					rs.next();
					counts.append(table).append('=').append(rs.getInt(1)).append(' ');
				}
			}
		}
		return counts.toString().trim();
	}
}
