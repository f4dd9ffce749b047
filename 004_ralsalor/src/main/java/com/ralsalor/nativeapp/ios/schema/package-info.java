@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.ralsalor.com/native-ios-descriptor", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.ralsalor.nativeapp.ios.schema;
