package com.ibm.appcenter.dbconverter.derby50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.appcenter.dbconverter.Config;
import com.ibm.appcenter.dbconverter.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReaderTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	ByteArrayOutputStream mOut = new ByteArrayOutputStream();

	private Config config(File pSource) {
		Config config = new Config();
		config.setSource(pSource.getPath());
		config.setTarget(new File(mTemp.getRoot(), "APPCENTER").getPath());
		config.setOutputStream(new PrintStream(mOut, true));
		return config;
	}

	@Test
	public void folderWithoutDatabaseGivesMessageInOutputAndLog() throws Exception {
		File source = mTemp.newFolder("empty");
		Config config = config(source);
		config.setLogFile(new File(mTemp.getRoot(), "convert.log").getPath());
		new Reader(config).convert();
		String message = Util.getString("convert.sourceFailed", source, "");
		assertTrue(mOut.toString(), mOut.toString().contains(message));
		assertTrue(Files.readString(new File(config.getLogFile()).toPath()).contains(message));
		assertFalse(new File(config.getTarget()).exists());
	}

	@Test
	public void rowsWhoseReferencesAreMissingAreReportedAndTheRestCopied() throws Exception {
		File source = new File(mTemp.getRoot(), "APPCNTR");
		SourceDatabase.create(source);
		Config config = config(source);
		config.setConvertingApplications(false);
		new Reader(config).convert();
		// feedback and installed applications need the applications that were left out
		assertTrue(mOut.toString(), mOut.toString().contains(Util.getString("convert.done", 6, 4)));
		assertEquals("PRINCIPAL=2 APPLICATION=0 FEEDBACK=0 DEVICE=2 INSTALLED_APP=0 ACCESS_CONTROL=2",
			SourceDatabase.count(config.getResolvedTargetConnection()));
	}
}
