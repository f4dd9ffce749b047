package com.ralsalor.metadata.application;

import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.metadata.JAXBDescriptorParser;

/**
 * Reads an application's application-descriptor.xml.
 */
public class DescriptorParser extends JAXBDescriptorParser<AppDescriptor> {

	public DescriptorParser() {
		super(AppDescriptor.class, "schemas/application-descriptor.xsd");
	}
}
