package com.ralsalor.builder.environment;

import com.ralsalor.builder.api.HTMLOptimizer;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.HTMLOptimizationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A builder for Windows 8 application. 
 * 
 */
class Windows8Builder extends MobileApplicationBuilder implements HTMLOptimizer {

	/**
	 * @param config
	 * @throws RalsalorBuildException 
	 */
	public Windows8Builder(BuildConfiguration config) throws RalsalorBuildException {
		this(config, false);
	}

	public Windows8Builder(BuildConfiguration config, boolean performUpgrade) throws RalsalorBuildException {
		super(Environment.WINDOWS8, config, performUpgrade);

	}

	@Override
	protected Map<String, String> getEnvironmentTokens() {

		Map<String, String> tokens = new HashMap<String, String>();

		BuildConfiguration config = this.getConfig();
		AppDescriptor descriptor = config.getAppDescriptor();

		tokens.put("${appName}", descriptor.getId());
		// The version is fixed, not taken from the descriptor.
		tokens.put("${version}", "1.0.0.0");
		tokens.put("${name}" , config.getDisplayName());
		tokens.put("${description}" , config.getDescription());
		tokens.put("${email}" , config.getAuthor().getEmail());
		tokens.put("${author}", config.getAuthor().getName());
		tokens.put("${mainFilePath}", descriptor.getMainFile());

		com.ralsalor.widget.descriptor.schema.AppDescriptor.Windows8 windows8 = descriptor.getWindows8();
		// Without a Windows8 section in the descriptor, no productGUID token is put into the map.
		if(windows8 != null){
			tokens.put("${productGUID}", windows8.getUuid());
		}

		return tokens;
	}

	@Override
	protected Set<String> getExcludedFilenames(boolean preview) {
		Set<String> filenames = super.getExcludedFilenames(preview);
		// busy.js is taken off the excluded set, so it stays in the Windows 8 package.
		filenames.remove("busy.js");
		return filenames;
	}

	@Override
	public void optimizeHTML(Document document, File inFolder, boolean preview) throws HTMLOptimizationException {

		// Previews get no WinJS references.
		if(preview){
			return;
		}

		try{

			// create the WinJS stylesheet and script elements
			Element win8Css = createJSLibElement("//Microsoft.WinJS.1.0/css/ui-light.css", document);
			Element win8JS1 = createJSLibElement("//Microsoft.WinJS.1.0/js/base.js", document);
			Element win8JS2 = createJSLibElement("//Microsoft.WinJS.1.0/js/ui.js", document);

			// get head element and first JS script element (if exists)
			NodeList nodes = document.getElementsByTagName("head");
			Element headElement = (Element)nodes.item(0);

			NodeList scriptElements = headElement.getElementsByTagName("script");

			// if a JS script reference exists, put the stylesheet element before the first instance
			if(scriptElements.getLength() > 0){
				// The stylesheet goes before the first head script, or at the end of head if there
				// is none. base.js and ui.js are then appended, in that order, after every
				// existing head child.
				headElement.insertBefore(win8Css, scriptElements.item(0));
			}
			else{
				headElement.appendChild(win8Css);
			}

			headElement.appendChild(win8JS1);
			headElement.appendChild(win8JS2);

		}

		catch(DOMException e){
			throw new HTMLOptimizationException(e);
		}

	}

}
