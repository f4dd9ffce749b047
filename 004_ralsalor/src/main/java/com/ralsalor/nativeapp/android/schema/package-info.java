@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.ralsalor.com/native-android-descriptor", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.ralsalor.nativeapp.android.schema;
