package com.ralsalor.shell.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the EnvironmentDescriptor complex type of a shell descriptor:
 * an environment the shell component holds a native template for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnvironmentDescriptor")
public class EnvironmentDescriptor {

}
