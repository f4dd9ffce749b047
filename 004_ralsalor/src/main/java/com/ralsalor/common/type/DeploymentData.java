package com.ralsalor.common.type;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The deployment data of a built environment: the properties file
 * meta/deployment.data of its deployable, read by the server on deploy.
 */
public class DeploymentData {

	public static final String FILE_NAME = "deployment.data";

	private final File file;
	private final Properties properties = new Properties();

	private DeploymentData(File file) {
		this.file = file;
	}

	/**
	 * @param metaFolder the deployable's meta folder
	 * @return the deployment data of that folder, with what it already holds
	 */
	public static DeploymentData get(File metaFolder) throws IOException {
		DeploymentData data = new DeploymentData(new File(metaFolder, FILE_NAME));
		if (data.file.exists()) {
			InputStream in = new FileInputStream(data.file);
			try {
				data.properties.load(in);
			} finally {
				in.close();
			}
		}
		return data;
	}

	public void save() throws IOException {
		File folder = file.getParentFile();
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("Failed creating " + folder);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			properties.store(out, null);
		} finally {
			out.close();
		}
	}

	private void set(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, String.valueOf(value));
		}
	}

	public void setVersion(String version) { set("version", version); }
	public void setEnvironment(Environment environment) { set("environment", environment.getId()); }
	public void setAuthorName(String name) { set("authorName", name); }
	public void setAuthorEmail(String email) { set("authorEmail", email); }
	public void setDescription(String description) { set("description", description); }
	public void setDisplayName(String displayName) { set("displayName", displayName); }
	public void setApplicationId(String id) { set("applicationId", id); }
	public void setMainFile(String mainFile) { set("mainFile", mainFile); }
	public void setHeight(int height) { set("height", height); }
	public void setWidth(int width) { set("width", width); }
	public void setLoginPopupHeight(int height) { set("loginPopupHeight", height); }
	public void setLoginPopupWidth(int width) { set("loginPopupWidth", width); }
	public void setLoginDisplayType(String type) { set("loginDisplayType", type); }
	public void setSecurityTest(String securityTest) { set("securityTest", securityTest); }
	public void setChecksum(String skinName, long checksum) { set("checksum." + skinName, checksum); }
	public void setSkinLoaderChecksum(long checksum) { set("skinLoaderChecksum", checksum); }
	public void setJoinMobileDeviceSSO(boolean join) { set("joinMobileDeviceSSO", join); }
	public void setSMSGateway(String gatewayId) { set("smsGateway", gatewayId); }
	public void setAndroidPushSenderKey(String key) { set("androidPushSenderKey", key); }
	public void setAndroidSharedUserId(String id) { set("androidSharedUserId", id); }
	public void setIosPushSenderPassword(String password) { set("iosPushSenderPassword", password); }
	public void setAuthenticitySharedData(String data) { set("authenticitySharedData", data); }
	public void setAuthenticityObscureData(String data) { set("authenticityObscureData", data); }
}
