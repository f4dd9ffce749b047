package com.ralsalor.core.auth.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TestDeviceIdType complex type: the device id test and how devices are provisioned.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestDeviceIdType")
public class TestDeviceIdType {

    @XmlAttribute(name = "provisioningType", required = true)
    protected ProvisioningType provisioningType;

    public ProvisioningType getProvisioningType() {
        return provisioningType;
    }

    public void setProvisioningType(ProvisioningType value) {
        this.provisioningType = value;
    }

}
