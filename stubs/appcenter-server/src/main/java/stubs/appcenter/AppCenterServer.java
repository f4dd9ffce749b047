/*
 * Stand-in for the App Center server, which is not in the tree: its REST API, kept in memory.
 */
package stubs.appcenter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the App Center server (not in the tree): the REST API the Android client's
 * ConnectionUtilities builds, under {server URL}/rest, for one user with Basic credentials.
 * <ul>
 * <li>GET /devices: the registered devices; POST /devices {device_id,...}: register (409 if known)</li>
 * <li>DELETE /devices/{id}: unregister (404 if unknown)</li>
 * <li>POST /devices/{id}/applications {pkg, version}: an application was installed on the device</li>
 * <li>DELETE /devices/{id}/applications/{pkg}: it was removed (404 if not installed there)</li>
 * <li>POST /devices/{id}/applications/{pkg}/feedback {stars, comment}: feedback on it</li>
 * <li>GET /devices/{id}/updates: the held applications newer than the ones installed on the device</li>
 * <li>GET /applications: the held applications; GET /applications/{pkg}/file and /icon: their files</li>
 * </ul>
 * Everything is kept in memory. Bad or missing credentials answer 401.
 */
public class AppCenterServer {
	private static final Pattern STRING_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	private static final Pattern NUMBER_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(-?\\d+)");

	/** An application the server holds. */
	private static class Application {
		String mPkg;
		String mVersion;
		String mName;
		byte[] mFile;
		byte[] mIcon;
	}

	private final String mAuthorization;
	private final Map<String, Map<String, String>> mDevices = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> mInstalled = new LinkedHashMap<>();
	private final Map<String, Application> mApplications = new LinkedHashMap<>();
	private final List<Map<String, String>> mFeedback = new ArrayList<>();
	private HttpServer mServer;
	private String mURL;

	public AppCenterServer(String pUser, String pPassword) {
		mAuthorization = "Basic " + Base64.getEncoder().encodeToString((pUser + ":" + pPassword).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Serve on pHost:pPort (0 for a free port).
	 * @return the URL of the server, to give the client
	 */
	public String start(String pHost, int pPort) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(pHost, pPort), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
		mURL = "http://" + pHost + ":" + mServer.getAddress().getPort();
		return mURL;
	}

	public void stop() {
		mServer.stop(0);
		((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
	}

	/** Hold an application (a newer version replaces an older one). */
	public synchronized void addApplication(String pPkg, String pVersion, String pName, byte[] pFile, byte[] pIcon) {
		Application application = new Application();
		application.mPkg = pPkg;
		application.mVersion = pVersion;
		application.mName = pName;
		application.mFile = pFile;
		application.mIcon = pIcon;
		mApplications.put(pPkg, application);
	}

	/** @return the registered device ids */
	public synchronized List<String> getDevices() {
		return new ArrayList<>(mDevices.keySet());
	}

	/** @return pkg to version of the applications installed on the device, null if it is unknown */
	public synchronized Map<String, String> getInstalled(String pDeviceID) {
		Map<String, String> installed = mInstalled.get(pDeviceID);
		return installed == null ? null : new LinkedHashMap<>(installed);
	}

	private void handle(HttpExchange pExchange) throws IOException {
		try {
			if (!mAuthorization.equals(pExchange.getRequestHeaders().getFirst("Authorization"))) {
				pExchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"appcenter\"");
				send(pExchange, 401, null, null);
				return;
			}
			String body = new String(readAll(pExchange.getRequestBody()), StandardCharsets.UTF_8);
			String path = pExchange.getRequestURI().getPath();
			String[] parts = path.replaceAll("/+$", "").split("/");
			int rest = java.util.Arrays.asList(parts).indexOf("rest");
			if (rest < 0) {
				send(pExchange, 404, null, null);
				return;
			}
			List<String> segments = java.util.Arrays.asList(parts).subList(rest + 1, parts.length);
			synchronized (this) {
				route(pExchange, pExchange.getRequestMethod(), segments, fields(body));
			}
		} catch (RuntimeException e) {
			send(pExchange, 500, null, null);
		}
	}

	private void route(HttpExchange pExchange, String pMethod, List<String> pPath, Map<String, String> pBody) throws IOException {
		int n = pPath.size();
		String first = n > 0 ? pPath.get(0) : "";
		if (first.equals("devices") && n == 1 && pMethod.equals("GET")) {
			StringBuilder list = new StringBuilder("[");
			for (Map<String, String> device : mDevices.values()) {
				list.append(list.length() > 1 ? "," : "").append(toJson(device));
			}
			send(pExchange, 200, list.append("]").toString(), null);
		} else if (first.equals("devices") && n == 1 && pMethod.equals("POST")) {
			String id = pBody.get("device_id");
			if (id == null || id.isEmpty()) {
				send(pExchange, 400, null, null);
			} else if (mDevices.containsKey(id)) {
				send(pExchange, 409, null, null);
			} else {
				mDevices.put(id, pBody);
				mInstalled.put(id, new LinkedHashMap<String, String>());
				send(pExchange, 200, toJson(pBody), null);
			}
		} else if (first.equals("devices") && n >= 2 && !mDevices.containsKey(pPath.get(1))) {
			send(pExchange, 404, null, null);
		} else if (first.equals("devices") && n == 2 && pMethod.equals("DELETE")) {
			mDevices.remove(pPath.get(1));
			mInstalled.remove(pPath.get(1));
			send(pExchange, 200, null, null);
		} else if (first.equals("devices") && n == 3 && pPath.get(2).equals("applications") && pMethod.equals("POST")) {
			if (pBody.get("pkg") == null) {
				send(pExchange, 400, null, null);
			} else {
				mInstalled.get(pPath.get(1)).put(pBody.get("pkg"), pBody.get("version"));
				send(pExchange, 200, null, null);
			}
		} else if (first.equals("devices") && n == 4 && pPath.get(2).equals("applications") && pMethod.equals("DELETE")) {
			send(pExchange, mInstalled.get(pPath.get(1)).remove(pPath.get(3)) == null ? 404 : 200, null, null);
		} else if (first.equals("devices") && n == 5 && pPath.get(4).equals("feedback") && pMethod.equals("POST")) {
			pBody.put("pkg", pPath.get(3));
			mFeedback.add(pBody);
			send(pExchange, 200, null, null);
		} else if (first.equals("devices") && n == 3 && pPath.get(2).equals("updates") && pMethod.equals("GET")) {
			StringBuilder list = new StringBuilder("[");
			for (Map.Entry<String, String> installed : mInstalled.get(pPath.get(1)).entrySet()) {
				Application application = mApplications.get(installed.getKey());
				if (application != null && newer(application.mVersion, installed.getValue())) {
					list.append(list.length() > 1 ? "," : "").append(describe(application));
				}
			}
			send(pExchange, 200, list.append("]").toString(), null);
		} else if (first.equals("applications") && n == 1 && pMethod.equals("GET")) {
			StringBuilder list = new StringBuilder("[");
			for (Application application : mApplications.values()) {
				list.append(list.length() > 1 ? "," : "").append(describe(application));
			}
			send(pExchange, 200, list.append("]").toString(), null);
		} else if (first.equals("applications") && n == 3 && mApplications.containsKey(pPath.get(1)) && pMethod.equals("GET")) {
			Application application = mApplications.get(pPath.get(1));
			byte[] data = pPath.get(2).equals("file") ? application.mFile : pPath.get(2).equals("icon") ? application.mIcon : null;
			if (data == null) {
				send(pExchange, 404, null, null);
			} else {
				send(pExchange, 200, null, data);
			}
		} else {
			send(pExchange, 404, null, null);
		}
	}

	/** @return true if pVersion is newer than pInstalled (version codes compare as numbers) */
	private static boolean newer(String pVersion, String pInstalled) {
		try {
			return Long.parseLong(pVersion) > Long.parseLong(pInstalled);
		} catch (NumberFormatException e) {
			return !pVersion.equals(pInstalled);
		}
	}

	/** The descriptor the client's page and installer read: the file URL is relative to the server URL, the icon's is absolute. */
	private String describe(Application pApplication) {
		String base = "rest/applications/" + pApplication.mPkg;
		return "{\"pkg\":\"" + escape(pApplication.mPkg) + "\",\"version\":\"" + escape(pApplication.mVersion) + "\",\"name\":\""
				+ escape(pApplication.mName) + "\",\"os\":\"Android\",\"icon\":\"" + mURL + "/" + base + "/icon\",\"url\":[{\"rel\":\"apk\",\"value\":\""
				+ base + "/file\"}]}";
	}

	private static Map<String, String> fields(String pJson) {
		Map<String, String> fields = new LinkedHashMap<>();
		Matcher matcher = STRING_FIELD.matcher(pJson);
		while (matcher.find()) {
			fields.put(matcher.group(1), matcher.group(2).replaceAll("\\\\(.)", "$1"));
		}
		matcher = NUMBER_FIELD.matcher(pJson);
		while (matcher.find()) {
			fields.put(matcher.group(1), matcher.group(2));
		}
		return fields;
	}

	private static String toJson(Map<String, String> pFields) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> field : pFields.entrySet()) {
			json.append(json.length() > 1 ? "," : "").append('"').append(escape(field.getKey())).append("\":\"")
					.append(escape(field.getValue())).append('"');
		}
		return json.append("}").toString();
	}

	private static String escape(String pText) {
		return pText == null ? "" : pText.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static byte[] readAll(InputStream pIn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = pIn.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange pExchange, int pCode, String pJson, byte[] pData) throws IOException {
		byte[] data = pJson != null ? pJson.getBytes(StandardCharsets.UTF_8) : pData;
		if (pJson != null) {
			pExchange.getResponseHeaders().add("Content-Type", "application/json");
		}
		pExchange.sendResponseHeaders(pCode, data == null ? -1 : data.length);
		if (data != null) {
			try (OutputStream out = pExchange.getResponseBody()) {
				out.write(data);
			}
		}
		pExchange.close();
	}

	/**
	 * Start the server: port user password [directory]. The directory's files named {pkg}-{version}.apk are held,
	 * with {pkg}.png as their icon when there is one.
	 */
	public static void main(String[] pArgs) throws IOException {
		if (pArgs.length < 3) {
			System.err.println("usage: AppCenterServer port user password [applications directory]");
			System.exit(2);
		}
		AppCenterServer server = new AppCenterServer(pArgs[1], pArgs[2]);
		File[] files = pArgs.length > 3 ? new File(pArgs[3]).listFiles() : null;
		for (File file : files == null ? new File[0] : files) {
			Matcher matcher = Pattern.compile("(.+)-([^-]+)\\.apk").matcher(file.getName());
			if (matcher.matches()) {
				File icon = new File(file.getParentFile(), matcher.group(1) + ".png");
				server.addApplication(matcher.group(1), matcher.group(2), matcher.group(1), Files.readAllBytes(file.toPath()),
						icon.exists() ? Files.readAllBytes(icon.toPath()) : null);
			}
		}
		System.out.println("App Center server stand-in at " + server.start("127.0.0.1", Integer.parseInt(pArgs[0])) + " (user " + pArgs[1] + ")");
	}
}
