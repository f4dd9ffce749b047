@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.ralsalor.com/native-javame-descriptor", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.ralsalor.nativeapp.javame.schema;
