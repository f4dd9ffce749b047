package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EnvironmentWithSettingsDescriptor complex type: a skinned environment that may include the Ralsalor settings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnvironmentWithSettingsDescriptor", propOrder = {
    "ralsalorSettings"
})
@XmlSeeAlso({
    AppDescriptor.Android.class,
    IOSEnvironmentDescriptor.class
})
public class EnvironmentWithSettingsDescriptor
    extends EnvironmentWithSkinDescriptor
{

    protected RalsalorSettingsElement ralsalorSettings;

    public RalsalorSettingsElement getRalsalorSettings() {
        return ralsalorSettings;
    }

    public void setRalsalorSettings(RalsalorSettingsElement value) {
        this.ralsalorSettings = value;
    }

}
