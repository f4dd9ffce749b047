package com.ralsalor.core.auth.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MobileSecurityTestType complex type: a security test of mobile environments,
 * the application's authenticity, the device id and the user's realm.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MobileSecurityTestType", propOrder = {
    "testAppAuthenticity",
    "testDeviceId",
    "testUser"
})
public class MobileSecurityTestType extends SecurityTestType {

    protected TestAppAuthenticityType testAppAuthenticity;
    protected TestDeviceIdType testDeviceId;
    protected TestUserType testUser;

    public TestAppAuthenticityType getTestAppAuthenticity() {
        return testAppAuthenticity;
    }

    public void setTestAppAuthenticity(TestAppAuthenticityType value) {
        this.testAppAuthenticity = value;
    }

    public TestDeviceIdType getTestDeviceId() {
        return testDeviceId;
    }

    public void setTestDeviceId(TestDeviceIdType value) {
        this.testDeviceId = value;
    }

    public TestUserType getTestUser() {
        return testUser;
    }

    public void setTestUser(TestUserType value) {
        this.testUser = value;
    }

}
