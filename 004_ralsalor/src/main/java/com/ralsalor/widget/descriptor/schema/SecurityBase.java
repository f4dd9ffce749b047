package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Security complex type: encryption and checksum test of a mobile application's web resources.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Security", propOrder = {
    "encryptWebResources",
    "testWebResourcesChecksum"
})
@XmlSeeAlso({
    AppDescriptor.Android.Security.class
})
public class SecurityBase {

    protected SecurityBase.EncryptWebResources encryptWebResources;
    protected SecurityBase.TestWebResourcesChecksum testWebResourcesChecksum;

    public SecurityBase.EncryptWebResources getEncryptWebResources() {
        return encryptWebResources;
    }

    public void setEncryptWebResources(SecurityBase.EncryptWebResources value) {
        this.encryptWebResources = value;
    }

    public SecurityBase.TestWebResourcesChecksum getTestWebResourcesChecksum() {
        return testWebResourcesChecksum;
    }

    public void setTestWebResourcesChecksum(SecurityBase.TestWebResourcesChecksum value) {
        this.testWebResourcesChecksum = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class EncryptWebResources {

        @XmlAttribute(name = "enabled", required = true)
        protected boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean value) {
            this.enabled = value;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class TestWebResourcesChecksum {

        @XmlAttribute(name = "enabled", required = true)
        protected boolean enabled;
        @XmlAttribute(name = "ignoreFileExtensions")
        protected String ignoreFileExtensions;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean value) {
            this.enabled = value;
        }

        public String getIgnoreFileExtensions() {
            return ignoreFileExtensions;
        }

        public void setIgnoreFileExtensions(String value) {
            this.ignoreFileExtensions = value;
        }

    }

}
