/*
 * Removes the testAppAuthenticity child from the security element of the android, iphone and ipad
 * environments of a shell descriptor. shouldModifyShellDescriptor must be called first: it
 * collects the environment elements it finds into a list, which modifyShellDescriptor then walks.
 * It reports true only when at least one collected environment has a security element holding
 * testAppAuthenticity.
 */
package com.ralsalor.builder.sourcemanager.handlers.upgrade5_0_2;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.handlers.project.shell.AbstractShellDescriptorUpgradeHandler;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handler that removes the element 'testAppAuthenticity' from the 'security' element of the android, iphone and ipad environments.
 */
public class RemoveTestAppAuthenticityShellDescriptorUpgradeHandler extends AbstractShellDescriptorUpgradeHandler {
	// Elements
	
	private static final String SECURITY_ELEMENT = "security";
	private static final String TEST_APP_AUTHENTICITY_ELEMENT = "testAppAuthenticity";
	
	private static final String IPAD_ELEMENT = "ipad";
	private static final String IPHONE_ELEMENT = "iphone";
	private static final String ANDROID_ELEMENT = "android";
	
	/**
	 * Filled by shouldModifyShellDescriptor and read by modifyShellDescriptor; it is not cleared
	 * between calls.
	 */
	private Collection<Element> environments = new ArrayList<Element>();
	
	@Override
	public boolean shouldModifyShellDescriptor(Document shellDescriptorXmlDocument) {
		Element applicationElement = shellDescriptorXmlDocument.getDocumentElement();
		
		// Search the shell descriptor for environments
		Element androidElement = getElementNamed(ANDROID_ELEMENT, applicationElement);
		if (androidElement != null) {
			environments.add(androidElement);
		}
		Element iphoneElement = getElementNamed(IPHONE_ELEMENT, applicationElement);
		if (iphoneElement != null) {
			environments.add(iphoneElement);
		}
		Element ipadElement = getElementNamed(IPAD_ELEMENT, applicationElement);
		if (ipadElement != null) {
			environments.add(ipadElement);
		}
		// If there are any security elements this handler has to do.
		for (Element envElement : environments) {
			Element securityElement = getElementNamed(SECURITY_ELEMENT, envElement);
			if (securityElement != null && getElementNamed(TEST_APP_AUTHENTICITY_ELEMENT, securityElement) != null) {
				// Returns on the first match, but all found environments are already in the list,
				// so modifyShellDescriptor still visits each of them.
				return true;
			}
		}
			
		return false;
	}

	@Override
	public void modifyShellDescriptor(Document shellDescriptorXmlDocument) throws SourceHandlingException {
		// Search for test authenticity in security element
		for (Element envElement : environments) {
			Element securityElement = getElementNamed(SECURITY_ELEMENT, envElement);
			if (securityElement != null) {
				Element testAppAuthenticityElement = getElementNamed(TEST_APP_AUTHENTICITY_ELEMENT, securityElement);
				if (testAppAuthenticityElement != null) {
					// Each environment is handled separately, so an element present under both
					// android and ipad is removed from both.
					removeElement(testAppAuthenticityElement);
					// The log names the environment through the element's node name, such as
					// iphone.
					logger.info("modifyShellDescriptor", "Element '" + TEST_APP_AUTHENTICITY_ELEMENT + "' removed from '" + SECURITY_ELEMENT + "' element of '" + envElement.getNodeName() + "' environment");
				}
			}
		}
	}
}
