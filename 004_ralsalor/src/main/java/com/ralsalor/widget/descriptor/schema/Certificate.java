package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Certificate complex type: the PKCS#12 file that signs a desktop application, and its password.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Certificate")
public class Certificate {

    @XmlAttribute(name = "PFXFilePath", required = true)
    protected String pfxFilePath;
    @XmlAttribute(name = "password", required = true)
    protected String password;

    public String getPFXFilePath() {
        return pfxFilePath;
    }

    public void setPFXFilePath(String value) {
        this.pfxFilePath = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

}
