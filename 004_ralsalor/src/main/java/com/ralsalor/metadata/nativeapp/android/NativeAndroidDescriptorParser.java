package com.ralsalor.metadata.nativeapp.android;

import com.ralsalor.nativeapp.android.schema.AndroidDescriptor;
import com.ralsalor.metadata.JAXBDescriptorParser;

/**
 * Reads the application-descriptor.xml of a native Android application.
 */
public class NativeAndroidDescriptorParser extends JAXBDescriptorParser<AndroidDescriptor> {

	public NativeAndroidDescriptorParser() {
		super(AndroidDescriptor.class, "schemas/native-android-descriptor.xsd");
	}
}
