package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for EnvironmentDescriptor complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EnvironmentDescriptor">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="version" use="required" type="{http://www.ralsalor.com/application-descriptor}environmentVersionType" />
 *       &lt;attribute name="loginDisplay" type="{http://www.ralsalor.com/application-descriptor}loginDisplayType" />
 *       &lt;attribute name="securityTest" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnvironmentDescriptor")
@XmlSeeAlso({
    // Classes listed here join the JAXB context whenever this class does. The subclasses are then
    // known even where only the base type is referenced, as in the shared environment fields.
    AppDescriptor.WindowsPhone.class,
    SignedDesktopEnvironmentDescriptor.class,
    EnvironmentWithSkinDescriptor.class
})
public class EnvironmentDescriptor {

    // The collapsing adapter turns " 1.0 " into "1.0" on unmarshalling. Required only in the
    // schema sense, so a missing attribute leaves this null.
    @XmlAttribute(name = "version", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;
    // Null when the attribute is absent; unlike Air's showInTaskbar, no getter supplies a default.
    @XmlAttribute(name = "loginDisplay")
    protected LoginDisplayType loginDisplay;
    // Optional. Tabs and line breaks become spaces on unmarshalling.
    @XmlAttribute(name = "securityTest")
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String securityTest;

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the loginDisplay property.
     * 
     * @return
     *     possible object is
     *     {@link LoginDisplayType }
     *     
     */
    public LoginDisplayType getLoginDisplay() {
        return loginDisplay;
    }

    /**
     * Sets the value of the loginDisplay property.
     * 
     * @param value
     *     allowed object is
     *     {@link LoginDisplayType }
     *     
     */
    public void setLoginDisplay(LoginDisplayType value) {
        this.loginDisplay = value;
    }

    /**
     * Gets the value of the securityTest property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSecurityTest() {
        return securityTest;
    }

    /**
     * Sets the value of the securityTest property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSecurityTest(String value) {
        this.securityTest = value;
    }

}
