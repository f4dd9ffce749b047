package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for showInTaskbarType: whether an AIR window shows in the task bar.
 */
@XmlType(name = "showInTaskbarType")
@XmlEnum
public enum ShowInTaskbar {

    @XmlEnumValue("always")
    ALWAYS("always"),
    @XmlEnumValue("never")
    NEVER("never");
    private final String value;

    ShowInTaskbar(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ShowInTaskbar fromValue(String v) {
        for (ShowInTaskbar c: ShowInTaskbar.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
