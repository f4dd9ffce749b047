package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SignedDesktopEnvironmentDescriptor complex type: a desktop environment with its signing certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedDesktopEnvironmentDescriptor", propOrder = {
    "certificate"
})
@XmlSeeAlso({
    AppDescriptor.Air.class,
    AppDescriptor.Vista.class,
    AppDescriptor.Windows8.class
})
public class SignedDesktopEnvironmentDescriptor
    extends EnvironmentDescriptor
{

    protected Certificate certificate;

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate value) {
        this.certificate = value;
    }

}
