package com.ralsalor.builder.util;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Lists native resource directories per target environment, where Android drawable folders nest
 * under res through a parent link. getFullPath joins a folder's name with its parents' names and
 * can prepend a per-platform root: nativeResources for iPhone, iPad and Android, Resources for
 * both Windows targets. getNativeFolders selects the entries for one environment.
 * createDirectories makes each selected directory and carries on past failures.
 */
public enum NativeResourcesFolders {
	
	RES("res", Environment.ANDROID), 
		DRAWABLE(RES, "drawable", Environment.ANDROID),
		DRAWABLE_LDPI(RES, "drawable-ldpi", Environment.ANDROID),
		DRAWABLE_MDPI(RES, "drawable-mdpi", Environment.ANDROID),
		DRAWABLE_HDPI(RES, "drawable-hdpi", Environment.ANDROID),
		DRAWABLE_XHDPI(RES, "drawable-xhdpi", Environment.ANDROID),
		DRAWABLE_LDPI_V11(RES, "drawable-ldpi-v11", Environment.ANDROID), 
		DRAWABLE_MDPI_V11(RES, "drawable-mdpi-v11", Environment.ANDROID),
		DRAWABLE_HDPI_V11(RES, "drawable-hdpi-v11", Environment.ANDROID),
		DRAWABLE_XHDPI_V11(RES, "drawable-xhdpi-v11", Environment.ANDROID),

	RESOURCES_IPHONE("Resources", Environment.IPHONE),
	RESOURCES_IPAD("Resources", Environment.IPAD),
	APPLICATIONBAR_WP("applicationBar", Environment.WINDOWSPHONE),
	APPLICATIONBAR_W8("applicationBar", Environment.WINDOWS8);

	private static final RalsalorServerLogger logger = new RalsalorServerLogger(NativeResourcesFolders.class, RalsalorLogger.MessagesBundles.BUILDER);
	private String dirName;
	/**
	 * A null parent marks a top-level folder. Children build their paths from it recursively.
	 */
	private NativeResourcesFolders parent = null;
	private Environment env;

	/**
	 * Leaves env null, and getNativeFolders includes such an entry for every environment.
	 */
	private NativeResourcesFolders(String dirName) {
		this.dirName = dirName;
	}
	
	private NativeResourcesFolders(String dirName, Environment env){
		this.dirName = dirName;
		this.env = env;
	}
	
	private NativeResourcesFolders(NativeResourcesFolders parent, String dirName, Environment env) {
		this.dirName = dirName;
		this.parent = parent;
		this.env = env;
	}

	private String getInternalFullPath() {
		if (parent == null) {
			return dirName;
		} else {
			// For example, DRAWABLE_HDPI resolves to res, the separator, then drawable-hdpi. With
			// the prefix, it becomes nativeResources/res/drawable-hdpi on a slash-separated
			// system.
			return parent.getInternalFullPath() + File.separator + dirName;
		}
	}

	public String getFullPath(boolean withPrefix) {
		if (withPrefix) {
			switch (env) {
			case IPHONE:
			case IPAD:			
			case ANDROID:
				return "nativeResources" + File.separator + getInternalFullPath();
			case WINDOWSPHONE:
			case WINDOWS8:
				// For example, APPLICATIONBAR_W8 with the prefix gives Resources/applicationBar.
				return "Resources" + File.separator + getInternalFullPath();
			default:
				throw new RuntimeException("Unsupported Environment");
			}
		} else {
			return getInternalFullPath();
		}
	}
	
	public Environment getEnv() {
		return this.env;
	}
	
	public static List<NativeResourcesFolders> getNativeFolders(Environment env) {
		NativeResourcesFolders[] values = NativeResourcesFolders.values();
		List<NativeResourcesFolders> folders = new ArrayList<NativeResourcesFolders>(values.length);
		for (NativeResourcesFolders nat : values) {
			// Results keep declaration order, so RES precedes its drawable children.
			if (nat.getEnv() == null || nat.getEnv() == env) {
				folders.add(nat);
			}
		}
		return folders;
	}

	public static void createDirectories(Environment env, File dstDir, boolean forAppFolder) {
		for (NativeResourcesFolders nat : getNativeFolders(env)) {
			File f = new File(dstDir, nat.getFullPath(forAppFolder));
			try {
				// forceMkdir also creates missing parents and accepts a directory that already
				// exists.
				FileUtils.forceMkdir(f);
			} catch (IOException e) {
				// A failure is logged as a warning and the loop continues, so one unwritable
				// folder does not stop the rest.
				logger.warnNoExternalization("createDirectories", e.getLocalizedMessage());
			}
		}
	}

}
