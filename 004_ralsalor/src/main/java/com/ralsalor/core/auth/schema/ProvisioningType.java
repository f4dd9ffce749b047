package com.ralsalor.core.auth.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProvisioningType simple type: how a device id is provisioned.
 */
@XmlType(name = "ProvisioningType")
@XmlEnum
public enum ProvisioningType {

    @XmlEnumValue("none")
    NONE("none"),
    @XmlEnumValue("auto")
    AUTO("auto"),
    @XmlEnumValue("custom")
    CUSTOM("custom");
    private final String value;

    ProvisioningType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

}
