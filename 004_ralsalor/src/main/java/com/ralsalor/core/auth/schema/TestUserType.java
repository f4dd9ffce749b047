package com.ralsalor.core.auth.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TestUserType complex type: the realm that authenticates the user.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestUserType")
public class TestUserType {

    @XmlAttribute(name = "realm")
    protected String realm;

    public String getRealm() {
        return realm;
    }

    public void setRealm(String value) {
        this.realm = value;
    }

}
