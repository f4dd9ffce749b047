package com.ralsalor.metadata.shell;

import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.metadata.JAXBDescriptorParser;

/**
 * Reads a shell component's shell-descriptor.xml.
 */
public class ShellDescriptorParser extends JAXBDescriptorParser<ShellDescriptor> {

	public ShellDescriptorParser() {
		super(ShellDescriptor.class, "schemas/shell-descriptor.xsd");
	}
}
