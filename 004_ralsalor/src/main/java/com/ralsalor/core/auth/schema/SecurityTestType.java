package com.ralsalor.core.auth.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SecurityTestType complex type of authenticationConfig.xml: a named
 * security test of the securityTests element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SecurityTestType")
@XmlSeeAlso({
    WebSecurityTestType.class,
    MobileSecurityTestType.class,
    CustomSecurityTestType.class
})
public abstract class SecurityTestType {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
