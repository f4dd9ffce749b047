package com.ralsalor.core.auth.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WebSecurityTestType complex type: a security test of web environments, the user's realm.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WebSecurityTestType", propOrder = {
    "testUser"
})
public class WebSecurityTestType extends SecurityTestType {

    protected TestUserType testUser;

    public TestUserType getTestUser() {
        return testUser;
    }

    public void setTestUser(TestUserType value) {
        this.testUser = value;
    }

}
