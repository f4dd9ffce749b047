@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.ralsalor.com/shell-descriptor", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.ralsalor.shell.schema;
