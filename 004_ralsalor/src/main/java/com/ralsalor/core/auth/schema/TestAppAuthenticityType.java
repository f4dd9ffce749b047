package com.ralsalor.core.auth.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TestAppAuthenticityType complex type: the application authenticity test, without content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestAppAuthenticityType")
public class TestAppAuthenticityType {

}
