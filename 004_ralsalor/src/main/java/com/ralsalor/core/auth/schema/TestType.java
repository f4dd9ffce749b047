package com.ralsalor.core.auth.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TestType complex type: one test of a custom security test.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestType")
public class TestType {

    @XmlAttribute(name = "realm")
    protected String realm;
    @XmlAttribute(name = "step")
    protected Integer step;
    @XmlAttribute(name = "isInternalDeviceID")
    protected Boolean isInternalDeviceID;
    @XmlAttribute(name = "isInternalUserID")
    protected Boolean isInternalUserID;

    public String getRealm() {
        return realm;
    }

    public void setRealm(String value) {
        this.realm = value;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer value) {
        this.step = value;
    }

    public Boolean isIsInternalDeviceID() {
        return isInternalDeviceID;
    }

    public void setIsInternalDeviceID(Boolean value) {
        this.isInternalDeviceID = value;
    }

    public Boolean isIsInternalUserID() {
        return isInternalUserID;
    }

    public void setIsInternalUserID(Boolean value) {
        this.isInternalUserID = value;
    }

}
