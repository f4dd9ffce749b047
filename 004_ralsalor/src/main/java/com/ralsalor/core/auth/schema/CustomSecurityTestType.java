package com.ralsalor.core.auth.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CustomSecurityTestType complex type: a security test made of its own tests.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomSecurityTestType", propOrder = {
    "test"
})
public class CustomSecurityTestType extends SecurityTestType {

    protected List<TestType> test;

    /**
     * Gets the value of the test property: the live list, not a snapshot.
     */
    public List<TestType> getTest() {
        if (test == null) {
            test = new ArrayList<TestType>();
        }
        return this.test;
    }

}
