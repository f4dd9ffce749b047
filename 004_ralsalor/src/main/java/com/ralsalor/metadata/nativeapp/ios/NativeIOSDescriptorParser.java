package com.ralsalor.metadata.nativeapp.ios;

import com.ralsalor.nativeapp.ios.schema.IOSDescriptor;
import com.ralsalor.metadata.JAXBDescriptorParser;

/**
 * Reads the application-descriptor.xml of a native iOS application.
 */
public class NativeIOSDescriptorParser extends JAXBDescriptorParser<IOSDescriptor> {

	public NativeIOSDescriptorParser() {
		super(IOSDescriptor.class, "schemas/native-ios-descriptor.xsd");
	}
}
