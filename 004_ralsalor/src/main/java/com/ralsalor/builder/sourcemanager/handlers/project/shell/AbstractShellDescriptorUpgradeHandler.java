package com.ralsalor.builder.sourcemanager.handlers.project.shell;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.handlers.project.AbstractProjectUpgradeHandler;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Base project handler that upgrades the shell-descriptor.xml of each of the project's shell components.
 */
public abstract class AbstractShellDescriptorUpgradeHandler extends AbstractProjectUpgradeHandler {

	/** The logger of the shell descriptor handlers. */
	protected static final RalsalorServerLogger logger =
			new RalsalorServerLogger(AbstractShellDescriptorUpgradeHandler.class, RalsalorLogger.MessagesBundles.BUILDER);

	public abstract boolean shouldModifyShellDescriptor(Document shellDescriptorXmlDocument) throws SourceHandlingException;

	public abstract void modifyShellDescriptor(Document shellDescriptorXmlDocument) throws SourceHandlingException;

	@Override
	public void handleSource() throws SourceHandlingException {
		for (String shellName : shellComponentsNames) {
			File file = new File(project, "components" + File.separator + shellName + File.separator + "shell-descriptor.xml");
			Document document = readXmlFile(file);
			if (shouldModifyShellDescriptor(document)) {
				String original = toXml(document);
				modifyShellDescriptor(document);
				if (!original.equals(toXml(document))) {
					writeXmlFile(document, file);
				}
			}
		}
	}
}
