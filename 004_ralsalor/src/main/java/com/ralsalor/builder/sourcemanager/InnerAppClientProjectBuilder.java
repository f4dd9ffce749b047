package com.ralsalor.builder.sourcemanager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;

/**
 * Builds the native project of an inner application (one built into a shell) from
 * the native template the shell's resources hold for the environment, as the
 * environment's buildinstructions.xml directs:
 * <pre>
 * &lt;buildInstructions&gt;
 *   &lt;copy path="path/in/template" overwrite="true|false"/&gt;
 * &lt;/buildInstructions&gt;
 * </pre>
 * Each copy names a file or folder of the template (${...} tokens allowed), copied
 * with its tokens filled; with overwrite="false" the files an existing project has are kept.
 */
public class InnerAppClientProjectBuilder extends ClientProjectBuilder {

	private final List<String[]> copies = new ArrayList<String[]>();

	public InnerAppClientProjectBuilder(File buildInstructionsFile, File nativeOutputDirectory, Map<String, String> tokens, BuildConfiguration config,
			boolean isNewProject, Environment environment) throws TransformerException {
		super(nativeOutputDirectory, tokens, config, isNewProject, environment);
		TransformerFactory.newInstance().newTransformer().transform(new StreamSource(buildInstructionsFile), new SAXResult(new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts) {
				if ("copy".equals(qName)) {
					copies.add(new String[] { atts.getValue("path"), atts.getValue("overwrite") });
				}
			}
		}));
	}

	@Override
	public void build() throws RalsalorBuildException {
		File template = new File(config.getShellResourcesDir(), environment.getId() + File.separator + "native");
		try {
			if (!template.isDirectory()) {
				throw new IOException("The shell holds no " + environment + " native template: " + template);
			}
			for (String[] copy : copies) {
				File from = new File(template, copy[0]);
				if (from.exists()) {
					copyTemplate(template, from, isNewProject || !"false".equals(copy[1]));
				}
			}
		} catch (IOException e) {
			throw new RalsalorBuildException("Failed building the " + environment + " inner application native project: " + e.getMessage(), e);
		}
	}
}
