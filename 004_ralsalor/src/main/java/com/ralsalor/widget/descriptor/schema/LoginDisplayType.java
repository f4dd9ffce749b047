package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for loginDisplayType: how the login form is shown.
 */
@XmlType(name = "loginDisplayType")
@XmlEnum
public enum LoginDisplayType {

    @XmlEnumValue("popup")
    POPUP("popup"),
    @XmlEnumValue("embedded")
    EMBEDDED("embedded");
    private final String value;

    LoginDisplayType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static LoginDisplayType fromValue(String v) {
        for (LoginDisplayType c: LoginDisplayType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
