package com.ralsalor.shell.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ShellDescriptor complex type: a shell component's shell-descriptor.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShellDescriptor", propOrder = {
    "displayName",
    "description",
    "android",
    "iphone",
    "ipad"
})
public class ShellDescriptor {

    protected String displayName;
    protected String description;
    protected EnvironmentDescriptor android;
    protected EnvironmentDescriptor iphone;
    protected EnvironmentDescriptor ipad;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "version", required = true)
    protected String version;

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public EnvironmentDescriptor getAndroid() {
        return android;
    }

    public EnvironmentDescriptor getIphone() {
        return iphone;
    }

    public EnvironmentDescriptor getIpad() {
        return ipad;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

}
