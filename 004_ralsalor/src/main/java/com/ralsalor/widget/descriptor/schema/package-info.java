@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.ralsalor.com/application-descriptor", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.ralsalor.widget.descriptor.schema;
