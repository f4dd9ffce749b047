package com.ralsalor.nativeapp.ios.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IOSDescriptor complex type: the application-descriptor.xml of a native iOS application.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IOSDescriptor", propOrder = {
    "displayName",
    "description"
})
public class IOSDescriptor {

    @XmlElement(required = true)
    protected String displayName;
    protected String description;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "platformVersion")
    protected String platformVersion;

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

}
