package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IOSEnvironmentDescriptor complex type: an iPhone or iPad environment.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IOSEnvironmentDescriptor", propOrder = {
    "bundleId",
    "pushSender",
    "security"
})
@XmlSeeAlso({
    AppDescriptor.Iphone.class
})
public class IOSEnvironmentDescriptor
    extends EnvironmentWithSettingsDescriptor
{

    protected String bundleId;
    protected IOSEnvironmentDescriptor.PushSender pushSender;
    protected SecurityBase security;

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String value) {
        this.bundleId = value;
    }

    public IOSEnvironmentDescriptor.PushSender getPushSender() {
        return pushSender;
    }

    public void setPushSender(IOSEnvironmentDescriptor.PushSender value) {
        this.pushSender = value;
    }

    public SecurityBase getSecurity() {
        return security;
    }

    public void setSecurity(SecurityBase value) {
        this.security = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class PushSender {

        @XmlAttribute(name = "password", required = true)
        protected String password;

        public String getPassword() {
            return password;
        }

        public void setPassword(String value) {
            this.password = value;
        }

    }

}
