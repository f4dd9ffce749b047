package com.ralsalor.builder.sourcemanager.handlers.upgrade5_0_2;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.handlers.project.AbstractAuthenticationConfigUpgradeHandler;
import com.ralsalor.builder.sourcemanager.handlers.project.RealmOrigin;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.core.auth.schema.CustomSecurityTestType;
import com.ralsalor.core.auth.schema.MobileSecurityTestType;
import com.ralsalor.core.auth.schema.ProvisioningType;
import com.ralsalor.core.auth.schema.SecurityTestType;
import com.ralsalor.core.auth.schema.TestAppAuthenticityType;
import com.ralsalor.core.auth.schema.TestDeviceIdType;
import com.ralsalor.core.auth.schema.TestType;
import com.ralsalor.core.auth.schema.TestUserType;
import com.ralsalor.core.auth.schema.WebSecurityTestType;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Turns per-resource realms into named web security tests. Then writes every security test held in
 * UpgradeContext into the securityTests element of authenticationConfig.xml.
 */
public class UnificationUpgradeHandler extends AbstractAuthenticationConfigUpgradeHandler {
    private static final String LOGGER_SECURITY_ADDED = "logger.securityAdded";

    /** The Constant logger. */
    private static final RalsalorServerLogger logger = new RalsalorServerLogger(UnificationUpgradeHandler.class, RalsalorLogger.MessagesBundles.BUILDER);

    private static final String ID_ATTRIBUTE = "id";
    private static final String REALM_ELEMENT = "realm";
    private static final String RESOURCE_ELEMENT = "resource";
    private static final String STATIC_RESOURCES_ELEMENT = "staticResources";
    private static final String ENVIRONMENT_REALM_ELEMENT = "environmentRealm";
    private static final String RESOURCE_REALM_ELEMENT = "resourceRealm";
    private static final String PROVISIONING_TYPE_ATTRIBUTE = "provisioningType";
    private static final String TEST_USER_ELEMENT = "testUser";
    private static final String TEST_DEVICE_ID_ELEMENT = "testDeviceId";
    private static final String TEST_APP_AUTHENTICITY_ELEMENT = "testAppAuthenticity";
    private static final String IS_INTERNAL_DEVICE_ID_ATTRIBUTE = "isInternalDeviceID";
    private static final String IS_INTERNAL_USER_ID_ATTRIBUTE = "isInternalUserID";
    private static final String STEP_ATTRIBUTE = "step";
    private static final String REALM_ATTRIBUTE = "realm";
    private static final String TEST_ELEMENT = "test";
    private static final String[] EMPTY_STRING_ARRAY = new String[] {};
    private static final String NAME_ATTRIBUTE = "name";
    private static final String CUSTOM_SECURITY_TEST_ELEMENT = "customSecurityTest";
    private static final String MOBILE_SECURITY_TEST_ELEMENT = "mobileSecurityTest";
    private static final String WEB_SECURITY_TEST_ELEMENT = "webSecurityTest";
    private static final String SECURITY_TESTS_ELEMENT = "securityTests";
    private static final String CAN_BE_RESOURCE_LOGIN_ATTRIBUTE = "canBeResourceLogin";
    private static final String LOGIN_MODULE_ELEMENT = "loginModule";
    private static final String LOGIN_MODULES_ELEMENT = "loginModules";
    private static final String IS_IDENTITY_ASSOCIATION_KEY_ATTRIBUTE = "isIdentityAssociationKey";
    private static final String SECURITY_TEST_ATTRIBUTE = "securityTest";

    @Override
    public boolean shouldModifyAuthenticationConfig(Document authenticationConfigXmlDocument) {
        // Always true; modifyAuthenticationConfig checks each part itself and returns early when
        // there is nothing to write.
        return true;
    }

    @Override
    public void modifyAuthenticationConfig(Document authenticationConfigXmlDocument) throws SourceHandlingException {
        Element loginConfigurationElement = authenticationConfigXmlDocument.getDocumentElement();

        Element loginModules = getElementNamed(LOGIN_MODULES_ELEMENT, loginConfigurationElement);
        if (loginModules != null) {
            Collection<Element> loginModuleElements = getElementsNamed(LOGIN_MODULE_ELEMENT, loginModules);
            for (Element loginModule : loginModuleElements) {
                // Both attributes are dropped from every loginModule; per DOM, removing an absent
                // attribute has no effect.
                loginModule.removeAttribute(CAN_BE_RESOURCE_LOGIN_ATTRIBUTE);
                loginModule.removeAttribute(IS_IDENTITY_ASSOCIATION_KEY_ATTRIBUTE);
            }
        }

        Element staticResourcesElement = getElementNamed(STATIC_RESOURCES_ELEMENT, loginConfigurationElement);
        if (staticResourcesElement != null) {
            Collection<Element> resourceElements = getElementsNamed(RESOURCE_ELEMENT, staticResourcesElement);
            for (Element resource : resourceElements) {
                Element environmentRealmElement = getElementNamed(ENVIRONMENT_REALM_ELEMENT, resource);
                if (environmentRealmElement != null) {
                    // environmentRealm is removed without any replacement.
                    removeElement(environmentRealmElement);
                    logger.infoNoExternalization("modifyAuthenticationConfig", "Element '" + ENVIRONMENT_REALM_ELEMENT + "' removed from application descriptor.");
                }

                // A resourceRealm becomes a webSecurityTest named "<id>-securityTest". For
                // example, id "portal" with realm "R" gives test "portal-securityTest" with
                // testUser realm "R", and the resource gets securityTest="portal-securityTest".
                // With an empty realm, the element is still removed but no test is added.
                Element resourceRealmElement = getElementNamed(RESOURCE_REALM_ELEMENT, resource);
                if (resourceRealmElement != null) {
                    String realmName = resourceRealmElement.getTextContent();
                    // Per DOM, a missing id attribute yields "", which gives the name
                    // "-securityTest".
                    String id = resource.getAttribute(ID_ATTRIBUTE);

                    if (!StringUtils.isEmpty(realmName)) {
                        WebSecurityTestType resourceWebSecurityTest = new WebSecurityTestType();
                        resourceWebSecurityTest.setName(id + "-" + SECURITY_TEST_ATTRIBUTE);
                        TestUserType testUserType = new TestUserType();
                        testUserType.setRealm(realmName);
                        resourceWebSecurityTest.setTestUser(testUserType);

                        // The test is registered in UpgradeContext rather than written here, so it
                        // is emitted by the loop below together with every other test held there.
                        UpgradeContext.addSecurityTest(RealmOrigin.APPLICATION, resourceWebSecurityTest);

                        logger.infoNoExternalization("modifyAuthenticationConfig", "webSecurityTest '" + resourceWebSecurityTest.getName() + "' will be added to authenticationConfig.xml");

                        // The resource refers to the test by the same name registered above. Both
                        // must stay equal or the reference will not match.
                        resource.setAttribute(SECURITY_TEST_ATTRIBUTE, resourceWebSecurityTest.getName());
                        logger.infoNoExternalization("modifyAuthenticationConfig", "Attribute '" + SECURITY_TEST_ATTRIBUTE + "' added from static resource '" + id + "'");
                    }

                    removeElement(resourceRealmElement);
                    logger.infoNoExternalization("modifyAuthenticationConfig", "Element '" + RESOURCE_REALM_ELEMENT + "' removed from application descriptor.");
                }
            }
        }

        // This includes the tests registered above. When it is empty, no securityTests element is
        // created.
        Collection<SecurityTestType> securityTests = UpgradeContext.getSecurityTests();

        if (securityTests.isEmpty()) {
            return;
        }

        // Get the 'securityTests' element, Create it if needed
        Element securityTestsElement = getElementNamed(SECURITY_TESTS_ELEMENT, loginConfigurationElement);
        // An existing securityTests element is reused and appended to. A new one is looked up
        // again after insertion, and if it still cannot be found the upgrade fails instead of
        // filling an element that is not in the document.
        if (securityTestsElement == null) {
            securityTestsElement = authenticationConfigXmlDocument.createElement(SECURITY_TESTS_ELEMENT);
            // Insert in the right position
            insertElementAfter(loginConfigurationElement, securityTestsElement, EMPTY_STRING_ARRAY);
            logger.info("modifyAuthenticationConfig", LOGGER_SECURITY_ADDED, securityTestsElement.getNodeName());
            // Search again for 'securityTests'
            securityTestsElement = getElementNamed(SECURITY_TESTS_ELEMENT, loginConfigurationElement);

            if (securityTestsElement == null) {
                throw new SourceHandlingException("Unable to write to authenticationConfig.xml");
            }
        }

        // Each of the three types maps to its own element; any other SecurityTestType is skipped.
        for (SecurityTestType securityTestType : securityTests) {
            if (securityTestType instanceof CustomSecurityTestType) {

                CustomSecurityTestType customSecurityTestType = (CustomSecurityTestType) securityTestType;

                Element customSecurityTestElement = authenticationConfigXmlDocument.createElement(CUSTOM_SECURITY_TEST_ELEMENT);
                customSecurityTestElement.setAttribute(NAME_ATTRIBUTE, customSecurityTestType.getName());

                List<TestType> tests = customSecurityTestType.getTest();
                // A custom test with no tests is written as an element carrying only its name.
                if (tests.size() > 0) {
                    for (TestType testType : tests) {
                        String realmName = testType.getRealm();

                        Element testElement = authenticationConfigXmlDocument.createElement(TEST_ELEMENT);

                        // Optional attributes are written only when set, so null step or flags
                        // leave no attribute.
                        if (!StringUtils.isEmpty(realmName)) {
                            testElement.setAttribute(REALM_ATTRIBUTE, realmName);
                        }

                        if (testType.getStep() != null) {
                            testElement.setAttribute(STEP_ATTRIBUTE, String.valueOf(testType.getStep()));
                        }

                        if (testType.isIsInternalDeviceID() != null) {
                            testElement.setAttribute(IS_INTERNAL_DEVICE_ID_ATTRIBUTE, String.valueOf(testType.isIsInternalDeviceID()));
                        }

                        if (testType.isIsInternalUserID() != null) {
                            testElement.setAttribute(IS_INTERNAL_USER_ID_ATTRIBUTE, String.valueOf(testType.isIsInternalUserID()));
                        }
                        insertElementAfter(customSecurityTestElement, testElement, EMPTY_STRING_ARRAY);
                    }
                }
                insertElementAfter(securityTestsElement, customSecurityTestElement, EMPTY_STRING_ARRAY);
                logger.infoNoExternalization("modifyAuthenticationConfig", "customSecurityTest element '" + customSecurityTestType.getName() + "' added to authenticationCofig.xml");

            } else if (securityTestType instanceof MobileSecurityTestType) {
                MobileSecurityTestType mobileSecurityTestType = (MobileSecurityTestType) securityTestType;

                Element mobileSecurityTestElement = authenticationConfigXmlDocument.createElement(MOBILE_SECURITY_TEST_ELEMENT);
                mobileSecurityTestElement.setAttribute(NAME_ATTRIBUTE, mobileSecurityTestType.getName());

                // Insert the app authenticity testing element
                TestAppAuthenticityType testAppAuthenticity = mobileSecurityTestType.getTestAppAuthenticity();
                // Written as an empty element; only the presence of testAppAuthenticity is carried
                // over.
                if (testAppAuthenticity != null) {
                    Element testAppAuthenticityElement = authenticationConfigXmlDocument.createElement(TEST_APP_AUTHENTICITY_ELEMENT);
                    insertElementAfter(mobileSecurityTestElement, testAppAuthenticityElement, EMPTY_STRING_ARRAY);
                }

                // Insert the device id testing element
                TestDeviceIdType testDeviceId = mobileSecurityTestType.getTestDeviceId();
                if (testDeviceId != null) {
                    Element testDeviceIdElement = authenticationConfigXmlDocument.createElement(TEST_DEVICE_ID_ELEMENT);
                    ProvisioningType provisioningType = testDeviceId.getProvisioningType();
                    // When testDeviceId is present its provisioningType must be set, otherwise
                    // this call fails. value() gives the schema string written to the attribute.
                    testDeviceIdElement.setAttribute(PROVISIONING_TYPE_ATTRIBUTE, provisioningType.value());
                    insertElementAfter(mobileSecurityTestElement, testDeviceIdElement, EMPTY_STRING_ARRAY);
                }

                // Insert the user id testing element
                TestUserType testUser = mobileSecurityTestType.getTestUser();
                if (testUser != null) {
                    Element testUserElement = authenticationConfigXmlDocument.createElement(TEST_USER_ELEMENT);
                    if (!StringUtils.isEmpty(testUser.getRealm())) {
                        testUserElement.setAttribute(REALM_ATTRIBUTE, testUser.getRealm());
                    }
                    insertElementAfter(mobileSecurityTestElement, testUserElement, EMPTY_STRING_ARRAY);
                }
                // The test element is attached only after all its children have been added.
                insertElementAfter(securityTestsElement, mobileSecurityTestElement, EMPTY_STRING_ARRAY);
                logger.infoNoExternalization("modifyAuthenticationConfig", "mobileSecurityTest element '" + mobileSecurityTestType.getName() + "' added to authenticationCofig.xml");

            } else if (securityTestType instanceof WebSecurityTestType) {
                WebSecurityTestType webSecurityTestType = (WebSecurityTestType) securityTestType;

                Element webSecurityTestElement = authenticationConfigXmlDocument.createElement(WEB_SECURITY_TEST_ELEMENT);
                webSecurityTestElement.setAttribute(NAME_ATTRIBUTE, webSecurityTestType.getName());

                // Insert the user id testing element
                TestUserType testUser = webSecurityTestType.getTestUser();
                if (testUser != null) {
                    Element testUserElement = authenticationConfigXmlDocument.createElement(TEST_USER_ELEMENT);
                    if (!StringUtils.isEmpty(testUser.getRealm())) {
                        testUserElement.setAttribute(REALM_ATTRIBUTE, testUser.getRealm());
                    }
                    insertElementAfter(webSecurityTestElement, testUserElement, EMPTY_STRING_ARRAY);
                }
                insertElementAfter(securityTestsElement, webSecurityTestElement, EMPTY_STRING_ARRAY);
                logger.infoNoExternalization("modifyAuthenticationConfig", "webSecurityTest element '" + webSecurityTestType.getName() + "' added to authenticationCofig.xml");

            }
        }

    }

}
