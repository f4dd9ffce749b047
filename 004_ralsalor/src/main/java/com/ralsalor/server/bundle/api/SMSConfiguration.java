package com.ralsalor.server.bundle.api;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The SMS gateways of the server, read from conf/SMSConfig.xml: each
 * &lt;gateway id="..."&gt; element, its attributes its settings.
 */
public class SMSConfiguration {

	private static SMSConfiguration instance;

	/**
	 * The gateways' settings by gateway id
	 */
	private final Map<String, Properties> gateways = new LinkedHashMap<String, Properties>();

	private SMSConfiguration() {
	}

	/**
	 * Reads the SMS configuration and makes it the server's.
	 * 
	 * @param smsConfigurationXml
	 *            the SMSConfig.xml content, null when there is none: then no
	 *            gateway is set
	 * @return the configuration read
	 * @throws RuntimeException
	 *             when the content is no well-formed XML
	 */
	public static synchronized SMSConfiguration getInstance(
			InputStream smsConfigurationXml) {
		SMSConfiguration configuration = new SMSConfiguration();
		if (smsConfigurationXml != null) {
			try {
				NodeList gatewayElements = DocumentBuilderFactory
						.newInstance().newDocumentBuilder()
						.parse(smsConfigurationXml)
						.getElementsByTagName("gateway");
				for (int i = 0; i < gatewayElements.getLength(); i++) {
					NamedNodeMap attributes = ((Element) gatewayElements
							.item(i)).getAttributes();
					Properties gateway = new Properties();
					for (int j = 0; j < attributes.getLength(); j++) {
						gateway.setProperty(attributes.item(j).getNodeName(),
								attributes.item(j).getNodeValue());
					}
					configuration.gateways.put(gateway.getProperty("id"),
							gateway);
				}
			} catch (Exception e) {
				throw new RuntimeException("SMS configuration read failed", e);
			} finally {
				try {
					smsConfigurationXml.close();
				} catch (Exception ignore) {
				}
			}
		}
		instance = configuration;
		return instance;
	}
}
