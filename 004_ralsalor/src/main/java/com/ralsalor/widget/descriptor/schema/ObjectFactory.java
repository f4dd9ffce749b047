package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.ralsalor.widget.descriptor.schema package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Must match the namespace and name in the XmlElementDecl on createApplication. This QName is
     * the root element name written on marshalling.
     */
    private final static QName _Application_QNAME = new QName("http://www.ralsalor.com/application-descriptor", "application");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ralsalor.widget.descriptor.schema
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link EnvironmentWithSkinDescriptor }
     * 
     */
    public EnvironmentWithSkinDescriptor createEnvironmentWithSkinDescriptor() {
        // Each create method only calls the no-arg constructor. Registering this class with
        // XmlRegistry lets a JAXBContext built from the package or from this factory find every
        // type listed here.
        return new EnvironmentWithSkinDescriptor();
    }

    /**
     * Create an instance of {@link IOSEnvironmentDescriptor }
     * 
     */
    public IOSEnvironmentDescriptor createIOSEnvironmentDescriptor() {
        return new IOSEnvironmentDescriptor();
    }

    /**
     * Create an instance of {@link EnvironmentWithSkinDescriptor.Skins }
     * 
     */
    public EnvironmentWithSkinDescriptor.Skins createEnvironmentWithSkinDescriptorSkins() {
        return new EnvironmentWithSkinDescriptor.Skins();
    }

    /**
     * Create an instance of {@link EnvironmentWithSkinDescriptor.Skins.Skin }
     * 
     */
    public EnvironmentWithSkinDescriptor.Skins.Skin createEnvironmentWithSkinDescriptorSkinsSkin() {
        return new EnvironmentWithSkinDescriptor.Skins.Skin();
    }

    /**
     * Create an instance of {@link SecurityBase }
     * 
     */
    public SecurityBase createSecurityBase() {
        return new SecurityBase();
    }

    /**
     * Create an instance of {@link AppDescriptor }
     * 
     */
    public AppDescriptor createAppDescriptor() {
        // A new descriptor starts with every reference field null and height and width 0. Each
        // required value has to be set before the result is valid against the schema.
        return new AppDescriptor();
    }

    /**
     * Create an instance of {@link AppDescriptor.Android }
     * 
     */
    public AppDescriptor.Android createAppDescriptorAndroid() {
        return new AppDescriptor.Android();
    }

    /**
     * Create an instance of {@link SignedDesktopEnvironmentDescriptor }
     * 
     */
    public SignedDesktopEnvironmentDescriptor createSignedDesktopEnvironmentDescriptor() {
        return new SignedDesktopEnvironmentDescriptor();
    }

    /**
     * Create an instance of {@link EnvironmentWithSettingsDescriptor }
     * 
     */
    public EnvironmentWithSettingsDescriptor createEnvironmentWithSettingsDescriptor() {
        return new EnvironmentWithSettingsDescriptor();
    }

    /**
     * Create an instance of {@link EnvironmentDescriptor }
     * 
     */
    public EnvironmentDescriptor createEnvironmentDescriptor() {
        return new EnvironmentDescriptor();
    }

    /**
     * Create an instance of {@link RalsalorSettingsElement }
     * 
     */
    public RalsalorSettingsElement createRalsalorSettingsElement() {
        return new RalsalorSettingsElement();
    }

    /**
     * Create an instance of {@link Certificate }
     * 
     */
    public Certificate createCertificate() {
        return new Certificate();
    }

    /**
     * Create an instance of {@link IOSEnvironmentDescriptor.PushSender }
     * 
     */
    public IOSEnvironmentDescriptor.PushSender createIOSEnvironmentDescriptorPushSender() {
        return new IOSEnvironmentDescriptor.PushSender();
    }

    /**
     * Create an instance of {@link EnvironmentWithSkinDescriptor.Skins.Skin.Folder }
     * 
     */
    public EnvironmentWithSkinDescriptor.Skins.Skin.Folder createEnvironmentWithSkinDescriptorSkinsSkinFolder() {
        return new EnvironmentWithSkinDescriptor.Skins.Skin.Folder();
    }

    /**
     * Create an instance of {@link SecurityBase.EncryptWebResources }
     * 
     */
    public SecurityBase.EncryptWebResources createSecurityBaseEncryptWebResources() {
        return new SecurityBase.EncryptWebResources();
    }

    /**
     * Create an instance of {@link SecurityBase.TestWebResourcesChecksum }
     * 
     */
    public SecurityBase.TestWebResourcesChecksum createSecurityBaseTestWebResourcesChecksum() {
        return new SecurityBase.TestWebResourcesChecksum();
    }

    /**
     * Create an instance of {@link AppDescriptor.Author }
     * 
     */
    public AppDescriptor.Author createAppDescriptorAuthor() {
        return new AppDescriptor.Author();
    }

    /**
     * Create an instance of {@link AppDescriptor.Shell }
     * 
     */
    public AppDescriptor.Shell createAppDescriptorShell() {
        return new AppDescriptor.Shell();
    }

    /**
     * Create an instance of {@link AppDescriptor.MobileDeviceSSO }
     * 
     */
    public AppDescriptor.MobileDeviceSSO createAppDescriptorMobileDeviceSSO() {
        return new AppDescriptor.MobileDeviceSSO();
    }

    /**
     * Create an instance of {@link AppDescriptor.Iphone }
     * 
     */
    public AppDescriptor.Iphone createAppDescriptorIphone() {
        return new AppDescriptor.Iphone();
    }

    /**
     * Create an instance of {@link AppDescriptor.SmsGateway }
     * 
     */
    public AppDescriptor.SmsGateway createAppDescriptorSmsGateway() {
        return new AppDescriptor.SmsGateway();
    }

    /**
     * Create an instance of {@link AppDescriptor.WindowsPhone }
     * 
     */
    public AppDescriptor.WindowsPhone createAppDescriptorWindowsPhone() {
        return new AppDescriptor.WindowsPhone();
    }

    /**
     * Create an instance of {@link AppDescriptor.Vista }
     * 
     */
    public AppDescriptor.Vista createAppDescriptorVista() {
        return new AppDescriptor.Vista();
    }

    /**
     * Create an instance of {@link AppDescriptor.Windows8 }
     * 
     */
    public AppDescriptor.Windows8 createAppDescriptorWindows8() {
        return new AppDescriptor.Windows8();
    }

    /**
     * Create an instance of {@link AppDescriptor.Air }
     * 
     */
    public AppDescriptor.Air createAppDescriptorAir() {
        return new AppDescriptor.Air();
    }

    /**
     * Create an instance of {@link AppDescriptor.Common }
     * 
     */
    public AppDescriptor.Common createAppDescriptorCommon() {
        return new AppDescriptor.Common();
    }

    /**
     * Create an instance of {@link AppDescriptor.Android.PushSender }
     * 
     */
    public AppDescriptor.Android.PushSender createAppDescriptorAndroidPushSender() {
        return new AppDescriptor.Android.PushSender();
    }

    /**
     * Create an instance of {@link AppDescriptor.Android.Security }
     * 
     */
    public AppDescriptor.Android.Security createAppDescriptorAndroidSecurity() {
        return new AppDescriptor.Android.Security();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AppDescriptor }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.ralsalor.com/application-descriptor", name = "application")
    public JAXBElement<AppDescriptor> createApplication(AppDescriptor value) {
        // AppDescriptor has no root element annotation, so marshalling a bare instance fails. It
        // must be wrapped here, and unmarshalling returns this wrapper, whose getValue gives the
        // descriptor. The null scope declares application as a global element, which can serve as
        // the document root.
        return new JAXBElement<AppDescriptor>(_Application_QNAME, AppDescriptor.class, null, value);
    }

}
