package com.ralsalor.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * What one build keeps while it runs: its start time and the temporary files to delete at its end.
 */
public class BuildContext {

	private long buildStartTime;
	private final List<File> tempFiles = new ArrayList<File>();

	public void setBuildStartTime(long buildStartTime) {
		this.buildStartTime = buildStartTime;
	}

	public synchronized void addTempFile(File file) {
		tempFiles.add(file);
	}

	public synchronized void deleteTempFiles() {
		for (File file : tempFiles) {
			FileUtils.deleteQuietly(file);
		}
		tempFiles.clear();
	}
}
