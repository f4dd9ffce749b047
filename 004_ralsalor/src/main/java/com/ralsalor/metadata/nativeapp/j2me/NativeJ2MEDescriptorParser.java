package com.ralsalor.metadata.nativeapp.j2me;

import com.ralsalor.nativeapp.javame.schema.JavaMEDescriptor;
import com.ralsalor.metadata.JAXBDescriptorParser;

/**
 * Reads the application-descriptor.xml of a native Java ME application.
 */
public class NativeJ2MEDescriptorParser extends JAXBDescriptorParser<JavaMEDescriptor> {

	public NativeJ2MEDescriptorParser() {
		super(JavaMEDescriptor.class, "schemas/native-javame-descriptor.xsd");
	}
}
