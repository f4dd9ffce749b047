package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Field access means JAXB reads and writes the fields directly, so any logic in a getter or setter
 * is bypassed during marshalling and unmarshalling. An unannotated field becomes a child element
 * with the field's exact name, so renaming a field changes the XML element it reads and writes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AppDescriptor", propOrder = {})
public class AppDescriptor {

    // required=true only marks the element as mandatory in a generated schema. Unmarshalling
    // without a schema attached accepts a document that lacks it and leaves the field null.
    @XmlElement(required = true)
    protected String displayName;
    // Required only in the schema sense, as for displayName; it may be null after unmarshalling.
    @XmlElement(required = true)
    protected String description;
    // A missing author element leaves this null, and nothing in this class checks for that.
    @XmlElement(required = true)
    protected AppDescriptor.Author author;
    // Primitive int: an absent height element unmarshals as 0. Marshalling always writes the
    // element, even if it was never set.
    protected int height;
    // Same as height: an absent element reads as 0, and the element is always written.
    protected int width;
    // NormalizedStringAdapter turns each tab, carriage return and line feed into a space while
    // unmarshalling. A value split across two lines comes back with a space at the break.
    // Marshalling writes the value unchanged.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    @XmlSchemaType(name = "normalizedString")
    protected String mainFile;
    // Optional, unlike mainFile. It is null when absent and then left out on marshalling. Line
    // breaks become spaces, as for mainFile.
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    @XmlSchemaType(name = "normalizedString")
    protected String thumbnailImage;
    // Each of the nested configuration fields from here on is null when its element is absent, and
    // a null field is not written back.
    protected AppDescriptor.Shell shell;
    protected AppDescriptor.MobileDeviceSSO mobileDeviceSSO;
    // Boxed Integer rather than int, so an absent element stays null and is not written. height
    // and width instead fall back to 0.
    protected Integer loginPopupHeight;
    protected Integer loginPopupWidth;
    protected AppDescriptor.Iphone iphone;
    protected AppDescriptor.SmsGateway smsGateway;
    protected AppDescriptor.Android android;
    // This is the only field here bound to EnvironmentWithSkinDescriptor.
    protected EnvironmentWithSkinDescriptor blackberry;
    // Bound to IOSEnvironmentDescriptor itself. The iphone field uses the Iphone subclass, which
    // adds a type attribute.
    protected IOSEnvironmentDescriptor ipad;
    protected AppDescriptor.WindowsPhone windowsPhone;
    // mobileWebApp, dashboard, igoogle, facebook and desktopBrowser all share
    // EnvironmentDescriptor. A change to that class changes all five elements.
    protected EnvironmentDescriptor mobileWebApp;
    // vista, windows8 and air all extend SignedDesktopEnvironmentDescriptor, so they carry that
    // type's content before their own.
    protected AppDescriptor.Vista vista;
    protected AppDescriptor.Windows8 windows8;
    protected EnvironmentDescriptor dashboard;
    protected AppDescriptor.Air air;
    protected EnvironmentDescriptor igoogle;
    protected EnvironmentDescriptor facebook;
    protected EnvironmentDescriptor desktopBrowser;
    // The common element carries its own securityTest attribute, separate from the one on each
    // environment element.
    protected AppDescriptor.Common common;
    // ralsalorServerRootURL and ralsalorRootURL have no adapter, so whitespace and line breaks are
    // kept exactly as written.
    protected String ralsalorServerRootURL;
    protected String ralsalorRootURL;
    // id is an attribute, not an element. Line breaks in it become spaces on unmarshalling. It is
    // required only in the schema sense, as for displayName.
    @XmlAttribute(name = "id", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String id;
    // CollapsedStringAdapter trims leading and trailing whitespace and collapses inner runs to one
    // space on unmarshalling, so " 2.0 " reads as "2.0". Marshalling writes the value unchanged.
    @XmlAttribute(name = "platformVersion")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String platformVersion;

    /**
     * Gets the value of the displayName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the author property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.Author }
     *     
     */
    public AppDescriptor.Author getAuthor() {
        return author;
    }

    /**
     * Sets the value of the author property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.Author }
     *     
     */
    public void setAuthor(AppDescriptor.Author value) {
        this.author = value;
    }

    /**
     * Gets the value of the height property.
     * 
     */
    public int getHeight() {
        // Returns 0 both when the element was absent and when it held 0; the two cases cannot be
        // told apart.
        return height;
    }

    /**
     * Sets the value of the height property.
     * 
     */
    public void setHeight(int value) {
        this.height = value;
    }

    /**
     * Gets the value of the width property.
     * 
     */
    public int getWidth() {
        // Returns 0 for an absent element as well as for an explicit 0, as with height.
        return width;
    }

    /**
     * Sets the value of the width property.
     * 
     */
    public void setWidth(int value) {
        this.width = value;
    }

    /**
     * Gets the value of the mainFile property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMainFile() {
        return mainFile;
    }

    /**
     * Sets the value of the mainFile property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMainFile(String value) {
        this.mainFile = value;
    }

    /**
     * Gets the value of the thumbnailImage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getThumbnailImage() {
        return thumbnailImage;
    }

    /**
     * Sets the value of the thumbnailImage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setThumbnailImage(String value) {
        this.thumbnailImage = value;
    }

    /**
     * Gets the value of the shell property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.Shell }
     *     
     */
    public AppDescriptor.Shell getShell() {
        return shell;
    }

    /**
     * Sets the value of the shell property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.Shell }
     *     
     */
    public void setShell(AppDescriptor.Shell value) {
        this.shell = value;
    }

    /**
     * Gets the value of the mobileDeviceSSO property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.MobileDeviceSSO }
     *     
     */
    public AppDescriptor.MobileDeviceSSO getMobileDeviceSSO() {
        return mobileDeviceSSO;
    }

    /**
     * Sets the value of the mobileDeviceSSO property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.MobileDeviceSSO }
     *     
     */
    public void setMobileDeviceSSO(AppDescriptor.MobileDeviceSSO value) {
        this.mobileDeviceSSO = value;
    }

    /**
     * Gets the value of the loginPopupHeight property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLoginPopupHeight() {
        // Returns null when the element was absent. Unboxing that null into an int throws
        // NullPointerException, so callers must check first.
        return loginPopupHeight;
    }

    /**
     * Sets the value of the loginPopupHeight property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLoginPopupHeight(Integer value) {
        this.loginPopupHeight = value;
    }

    /**
     * Gets the value of the loginPopupWidth property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLoginPopupWidth() {
        // Returns null when absent, as with loginPopupHeight; check before unboxing.
        return loginPopupWidth;
    }

    /**
     * Sets the value of the loginPopupWidth property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLoginPopupWidth(Integer value) {
        this.loginPopupWidth = value;
    }

    /**
     * Gets the value of the iphone property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.Iphone }
     *     
     */
    public AppDescriptor.Iphone getIphone() {
        return iphone;
    }

    /**
     * Sets the value of the iphone property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.Iphone }
     *     
     */
    public void setIphone(AppDescriptor.Iphone value) {
        this.iphone = value;
    }

    /**
     * Gets the value of the smsGateway property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.SmsGateway }
     *     
     */
    public AppDescriptor.SmsGateway getSmsGateway() {
        return smsGateway;
    }

    /**
     * Sets the value of the smsGateway property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.SmsGateway }
     *     
     */
    public void setSmsGateway(AppDescriptor.SmsGateway value) {
        this.smsGateway = value;
    }

    /**
     * Gets the value of the android property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.Android }
     *     
     */
    public AppDescriptor.Android getAndroid() {
        return android;
    }

    /**
     * Sets the value of the android property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.Android }
     *     
     */
    public void setAndroid(AppDescriptor.Android value) {
        this.android = value;
    }

    /**
     * Gets the value of the blackberry property.
     * 
     * @return
     *     possible object is
     *     {@link EnvironmentWithSkinDescriptor }
     *     
     */
    public EnvironmentWithSkinDescriptor getBlackberry() {
        return blackberry;
    }

    /**
     * Sets the value of the blackberry property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnvironmentWithSkinDescriptor }
     *     
     */
    public void setBlackberry(EnvironmentWithSkinDescriptor value) {
        this.blackberry = value;
    }

    /**
     * Gets the value of the ipad property.
     * 
     * @return
     *     possible object is
     *     {@link IOSEnvironmentDescriptor }
     *     
     */
    public IOSEnvironmentDescriptor getIpad() {
        return ipad;
    }

    /**
     * Sets the value of the ipad property.
     * 
     * @param value
     *     allowed object is
     *     {@link IOSEnvironmentDescriptor }
     *     
     */
    public void setIpad(IOSEnvironmentDescriptor value) {
        this.ipad = value;
    }

    /**
     * Gets the value of the windowsPhone property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.WindowsPhone }
     *     
     */
    public AppDescriptor.WindowsPhone getWindowsPhone() {
        return windowsPhone;
    }

    /**
     * Sets the value of the windowsPhone property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.WindowsPhone }
     *     
     */
    public void setWindowsPhone(AppDescriptor.WindowsPhone value) {
        this.windowsPhone = value;
    }

    /**
     * Gets the value of the mobileWebApp property.
     * 
     * @return
     *     possible object is
     *     {@link EnvironmentDescriptor }
     *     
     */
    public EnvironmentDescriptor getMobileWebApp() {
        return mobileWebApp;
    }

    /**
     * Sets the value of the mobileWebApp property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnvironmentDescriptor }
     *     
     */
    public void setMobileWebApp(EnvironmentDescriptor value) {
        this.mobileWebApp = value;
    }

    /**
     * Gets the value of the vista property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.Vista }
     *     
     */
    public AppDescriptor.Vista getVista() {
        return vista;
    }

    /**
     * Sets the value of the vista property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.Vista }
     *     
     */
    public void setVista(AppDescriptor.Vista value) {
        this.vista = value;
    }

    /**
     * Gets the value of the windows8 property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.Windows8 }
     *     
     */
    public AppDescriptor.Windows8 getWindows8() {
        return windows8;
    }

    /**
     * Sets the value of the windows8 property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.Windows8 }
     *     
     */
    public void setWindows8(AppDescriptor.Windows8 value) {
        this.windows8 = value;
    }

    /**
     * Gets the value of the dashboard property.
     * 
     * @return
     *     possible object is
     *     {@link EnvironmentDescriptor }
     *     
     */
    public EnvironmentDescriptor getDashboard() {
        return dashboard;
    }

    /**
     * Sets the value of the dashboard property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnvironmentDescriptor }
     *     
     */
    public void setDashboard(EnvironmentDescriptor value) {
        this.dashboard = value;
    }

    /**
     * Gets the value of the air property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.Air }
     *     
     */
    public AppDescriptor.Air getAir() {
        return air;
    }

    /**
     * Sets the value of the air property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.Air }
     *     
     */
    public void setAir(AppDescriptor.Air value) {
        this.air = value;
    }

    /**
     * Gets the value of the igoogle property.
     * 
     * @return
     *     possible object is
     *     {@link EnvironmentDescriptor }
     *     
     */
    public EnvironmentDescriptor getIgoogle() {
        return igoogle;
    }

    /**
     * Sets the value of the igoogle property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnvironmentDescriptor }
     *     
     */
    public void setIgoogle(EnvironmentDescriptor value) {
        this.igoogle = value;
    }

    /**
     * Gets the value of the facebook property.
     * 
     * @return
     *     possible object is
     *     {@link EnvironmentDescriptor }
     *     
     */
    public EnvironmentDescriptor getFacebook() {
        return facebook;
    }

    /**
     * Sets the value of the facebook property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnvironmentDescriptor }
     *     
     */
    public void setFacebook(EnvironmentDescriptor value) {
        this.facebook = value;
    }

    /**
     * Gets the value of the desktopBrowser property.
     * 
     * @return
     *     possible object is
     *     {@link EnvironmentDescriptor }
     *     
     */
    public EnvironmentDescriptor getDesktopBrowser() {
        return desktopBrowser;
    }

    /**
     * Sets the value of the desktopBrowser property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnvironmentDescriptor }
     *     
     */
    public void setDesktopBrowser(EnvironmentDescriptor value) {
        this.desktopBrowser = value;
    }

    /**
     * Gets the value of the common property.
     * 
     * @return
     *     possible object is
     *     {@link AppDescriptor.Common }
     *     
     */
    public AppDescriptor.Common getCommon() {
        return common;
    }

    /**
     * Sets the value of the common property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppDescriptor.Common }
     *     
     */
    public void setCommon(AppDescriptor.Common value) {
        this.common = value;
    }

    /**
     * Gets the value of the ralsalorServerRootURL property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRalsalorServerRootURL() {
        return ralsalorServerRootURL;
    }

    /**
     * Sets the value of the ralsalorServerRootURL property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRalsalorServerRootURL(String value) {
        this.ralsalorServerRootURL = value;
    }

    /**
     * Gets the value of the ralsalorRootURL property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRalsalorRootURL() {
        return ralsalorRootURL;
    }

    /**
     * Sets the value of the ralsalorRootURL property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRalsalorRootURL(String value) {
        this.ralsalorRootURL = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the platformVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPlatformVersion() {
        return platformVersion;
    }

    /**
     * Sets the value of the platformVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPlatformVersion(String value) {
        this.platformVersion = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;extension base="{http://www.ralsalor.com/application-descriptor}SignedDesktopEnvironmentDescriptor">
     *       &lt;sequence>
     *         &lt;element name="guid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="showInTaskbar" type="{http://www.ralsalor.com/application-descriptor}showInTaskbarType" />
     *     &lt;/extension>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "guid"
    })
    public static class Air
        extends SignedDesktopEnvironmentDescriptor
    {

        // Optional element, null when absent. As a subclass property, it is written after the
        // elements of SignedDesktopEnvironmentDescriptor.
        protected String guid;
        // Stays null when the attribute is absent, so marshalling omits it. The ALWAYS default
        // exists only in the getter.
        @XmlAttribute(name = "showInTaskbar")
        protected ShowInTaskbar showInTaskbar;

        /**
         * Gets the value of the guid property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getGuid() {
            return guid;
        }

        /**
         * Sets the value of the guid property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setGuid(String value) {
            this.guid = value;
        }

        /**
         * Gets the value of the showInTaskbar property.
         * 
         * @return
         *     possible object is
         *     {@link ShowInTaskbar }
         *     
         */
        public ShowInTaskbar getShowInTaskbar() {
            // Because of field access, this fallback never reaches the XML. A descriptor read
            // without the attribute is written back without it, even though this getter reports
            // ALWAYS.
            if (showInTaskbar == null) {
                return ShowInTaskbar.ALWAYS;
            } else {
                return showInTaskbar;
            }
        }

        /**
         * Sets the value of the showInTaskbar property.
         * 
         * @param value
         *     allowed object is
         *     {@link ShowInTaskbar }
         *     
         */
        public void setShowInTaskbar(ShowInTaskbar value) {
            // Passing null clears the attribute, and the getter then reports ALWAYS again.
            this.showInTaskbar = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;extension base="{http://www.ralsalor.com/application-descriptor}EnvironmentWithSettingsDescriptor">
     *       &lt;sequence>
     *         &lt;element name="pushSender" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="key" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
     *                 &lt;attribute name="senderId" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="security" type="{http://www.ralsalor.com/application-descriptor}Security" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="sharedUserId" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
     *     &lt;/extension>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "pushSender",
        "security"
    })
    public static class Android
        extends EnvironmentWithSettingsDescriptor
    {

        // pushSender and security are written in that order, after the base class elements, as the
        // propOrder lists them. Both are null when absent.
        protected AppDescriptor.Android.PushSender pushSender;
        protected AppDescriptor.Android.Security security;
        // Optional attribute. Tabs and line breaks in it become spaces on unmarshalling.
        @XmlAttribute(name = "sharedUserId")
        @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
        protected String sharedUserId;

        /**
         * Gets the value of the pushSender property.
         * 
         * @return
         *     possible object is
         *     {@link AppDescriptor.Android.PushSender }
         *     
         */
        public AppDescriptor.Android.PushSender getPushSender() {
            return pushSender;
        }

        /**
         * Sets the value of the pushSender property.
         * 
         * @param value
         *     allowed object is
         *     {@link AppDescriptor.Android.PushSender }
         *     
         */
        public void setPushSender(AppDescriptor.Android.PushSender value) {
            this.pushSender = value;
        }

        /**
         * Gets the value of the security property.
         * 
         * @return
         *     possible object is
         *     {@link AppDescriptor.Android.Security }
         *     
         */
        public AppDescriptor.Android.Security getSecurity() {
            return security;
        }

        /**
         * Sets the value of the security property.
         * 
         * @param value
         *     allowed object is
         *     {@link AppDescriptor.Android.Security }
         *     
         */
        public void setSecurity(AppDescriptor.Android.Security value) {
            this.security = value;
        }

        /**
         * Gets the value of the sharedUserId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSharedUserId() {
            return sharedUserId;
        }

        /**
         * Sets the value of the sharedUserId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSharedUserId(String value) {
            this.sharedUserId = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="key" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
         *       &lt;attribute name="senderId" use="required" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class PushSender {

            /**
             * key and senderId are required only in the schema sense. Without schema validation,
             * either may be null after unmarshalling even when the pushSender element itself is
             * present.
             */
            @XmlAttribute(name = "key", required = true)
            @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
            protected String key;
            @XmlAttribute(name = "senderId", required = true)
            @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
            protected String senderId;

            /**
             * Gets the value of the key property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKey() {
                return key;
            }

            /**
             * Sets the value of the key property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKey(String value) {
                this.key = value;
            }

            /**
             * Gets the value of the senderId property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSenderId() {
                return senderId;
            }

            /**
             * Sets the value of the senderId property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSenderId(String value) {
                this.senderId = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;extension base="{http://www.ralsalor.com/application-descriptor}Security">
         *       &lt;sequence>
         *         &lt;element name="publicSigningKey" type="{http://www.w3.org/2001/XMLSchema}normalizedString" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/extension>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "publicSigningKey"
        })
        public static class Security
            extends SecurityBase
        {

            // Optional element, null when absent. A value written across several lines comes back
            // with a space at each former line break.
            @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
            protected String publicSigningKey;

            /**
             * Gets the value of the publicSigningKey property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPublicSigningKey() {
                return publicSigningKey;
            }

            /**
             * Sets the value of the publicSigningKey property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPublicSigningKey(String value) {
                this.publicSigningKey = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="email" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="homepage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="copyright" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Author {

        @XmlElement(required = true)
        protected String name;
        @XmlElement(required = true)
        protected String email;
        protected String homepage;
        protected String copyright;

        /**
         * Gets the value of the name property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the email property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getEmail() {
            return email;
        }

        /**
         * Sets the value of the email property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setEmail(String value) {
            this.email = value;
        }

        /**
         * Gets the value of the homepage property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getHomepage() {
            return homepage;
        }

        /**
         * Sets the value of the homepage property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setHomepage(String value) {
            this.homepage = value;
        }

        /**
         * Gets the value of the copyright property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCopyright() {
            return copyright;
        }

        /**
         * Sets the value of the copyright property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCopyright(String value) {
            this.copyright = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="securityTest" type="{http://www.w3.org/2001/XMLSchema}normalizedString" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Common {

        /**
         * This attribute sits on the common element. It is not the securityTest attribute each
         * EnvironmentDescriptor carries, and the two are read independently.
         */
        @XmlAttribute(name = "securityTest")
        @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
        protected String securityTest;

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


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;extension base="{http://www.ralsalor.com/application-descriptor}IOSEnvironmentDescriptor">
     *       &lt;attribute name="type" type="{http://www.ralsalor.com/application-descriptor}iphoneTypeType" />
     *     &lt;/extension>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Iphone
        extends IOSEnvironmentDescriptor
    {

        /**
         * Bound as a plain String even though the schema names iphoneTypeType, so any text is
         * accepted. With no adapter, it is kept exactly as written, whitespace included.
         */
        @XmlAttribute(name = "type")
        protected String type;

        /**
         * Gets the value of the type property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getType() {
            return type;
        }

        /**
         * Sets the value of the type property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setType(String value) {
            this.type = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="join" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class MobileDeviceSSO {

        /**
         * Primitive boolean: a missing join attribute unmarshals as false, and marshalling always
         * writes the attribute.
         */
        @XmlAttribute(name = "join", required = true)
        protected boolean join;

        /**
         * Gets the value of the join property.
         * 
         */
        public boolean isJoin() {
            // Returns false both for an explicit false and for a missing attribute.
            return join;
        }

        /**
         * Sets the value of the join property.
         * 
         */
        public void setJoin(boolean value) {
            this.join = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="archive" type="{http://www.w3.org/2001/XMLSchema}normalizedString" minOccurs="0"/>
     *         &lt;element name="folder" type="{http://www.w3.org/2001/XMLSchema}normalizedString" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "archive",
        "folder"
    })
    public static class Shell {

        // archive and folder are both optional, null when absent, and written in that order. Line
        // breaks in either become spaces on unmarshalling.
        @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
        @XmlSchemaType(name = "normalizedString")
        protected String archive;
        @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
        @XmlSchemaType(name = "normalizedString")
        protected String folder;

        /**
         * Gets the value of the archive property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getArchive() {
            return archive;
        }

        /**
         * Sets the value of the archive property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setArchive(String value) {
            this.archive = value;
        }

        /**
         * Gets the value of the folder property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getFolder() {
            return folder;
        }

        /**
         * Sets the value of the folder property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setFolder(String value) {
            this.folder = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SmsGateway {

        /**
         * No adapter, so this id keeps its whitespace as written. It is unrelated to the id
         * attribute on the application element.
         */
        @XmlAttribute(name = "id")
        protected String id;

        /**
         * Gets the value of the id property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getId() {
            return id;
        }

        /**
         * Sets the value of the id property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setId(String value) {
            this.id = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;extension base="{http://www.ralsalor.com/application-descriptor}SignedDesktopEnvironmentDescriptor">
     *     &lt;/extension>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Vista
        extends SignedDesktopEnvironmentDescriptor
    {


    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;extension base="{http://www.ralsalor.com/application-descriptor}SignedDesktopEnvironmentDescriptor">
     *       &lt;sequence>
     *         &lt;element name="uuid" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *       &lt;/sequence>
     *     &lt;/extension>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "uuid"
    })
    public static class Windows8
        extends SignedDesktopEnvironmentDescriptor
    {

        // Required only in the schema sense; without schema validation it is null when the element
        // is missing. It is written after the elements of SignedDesktopEnvironmentDescriptor.
        @XmlElement(required = true)
        protected String uuid;

        /**
         * Gets the value of the uuid property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getUuid() {
            return uuid;
        }

        /**
         * Sets the value of the uuid property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setUuid(String value) {
            this.uuid = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;extension base="{http://www.ralsalor.com/application-descriptor}EnvironmentDescriptor">
     *       &lt;sequence>
     *         &lt;element name="uuid" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *       &lt;/sequence>
     *     &lt;/extension>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "uuid"
    })
    public static class WindowsPhone
        extends EnvironmentDescriptor
    {

        // Same rule as the Windows8 uuid, but this class extends EnvironmentDescriptor directly,
        // so it has none of the signed desktop content.
        @XmlElement(required = true)
        protected String uuid;

        /**
         * Gets the value of the uuid property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getUuid() {
            return uuid;
        }

        /**
         * Sets the value of the uuid property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setUuid(String value) {
            this.uuid = value;
        }

    }

}
