package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RalsalorSettingsElement complex type: whether the Ralsalor settings page is included.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RalsalorSettingsElement")
public class RalsalorSettingsElement {

    @XmlAttribute(name = "include", required = true)
    protected boolean include;

    public boolean isInclude() {
        return include;
    }

    public void setInclude(boolean value) {
        this.include = value;
    }

}
