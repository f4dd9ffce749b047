package com.ralsalor.builder.skins.utils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

import com.google.javascript.jscomp.CompilationLevel;
import com.google.javascript.jscomp.Compiler;
import com.google.javascript.jscomp.CompilerOptions;
import com.google.javascript.jscomp.JSSourceFile;
import com.google.javascript.jscomp.Result;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;

/**
 * Minifies scripts (with the Closure Compiler, simple optimizations) and stylesheets.
 */
public class Minifier {

	private static final String LOGGER_JS_MINIFICATION_FAILED = "logger.jsMinificationFailed";
	private static final RalsalorServerLogger logger = new RalsalorServerLogger(Minifier.class, RalsalorLogger.MessagesBundles.BUILDER);

	/**
	 * @return the scripts, in order, as one minified script; their code as it is when it does not compile
	 */
	public static String minifyJS(List<JSSourceFile> scripts) {
		Compiler compiler = new Compiler();
		Compiler.setLoggingLevel(java.util.logging.Level.OFF);
		CompilerOptions options = new CompilerOptions();
		CompilationLevel.SIMPLE_OPTIMIZATIONS.setOptionsForCompilationLevel(options);
		Result result = compiler.compile(Collections.<JSSourceFile> emptyList(), scripts, options);
		if (result.success) {
			return compiler.toSource();
		}
		logger.warn("minifyJS", LOGGER_JS_MINIFICATION_FAILED, result.errors.length > 0 ? result.errors[0].toString() : "");
		StringBuilder code = new StringBuilder();
		for (JSSourceFile script : scripts) {
			try {
				code.append(script.getCode()).append('\n');
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return code.toString();
	}

	/**
	 * Minifies a script file in place.
	 */
	public static void minifyJavaScript(File file, String encoding) throws IOException {
		String code = FileUtils.readFileToString(file, encoding);
		FileUtils.writeStringToFile(file, minifyJS(Collections.singletonList(JSSourceFile.fromCode(file.getName(), code))), encoding);
	}

	/**
	 * Writes the stylesheet in, without comments and needless white space, to out (which may be in).
	 */
	public static void minifyStylesheet(File in, File out) throws IOException {
		minifyStylesheet(in, out, "UTF-8");
	}

	/**
	 * Writes the stylesheet in, read and written in the given encoding, minified to out (which may be in).
	 */
	public static void minifyStylesheet(File in, File out, String encoding) throws IOException {
		String css = FileUtils.readFileToString(in, encoding);
		css = css.replaceAll("(?s)/\\*.*?\\*/", "");
		css = css.replaceAll("\\s+", " ");
		css = css.replaceAll(" ?([{};:,>]) ?", "$1");
		css = css.replace(";}", "}").trim();
		FileUtils.writeStringToFile(out, css, encoding);
	}
}
