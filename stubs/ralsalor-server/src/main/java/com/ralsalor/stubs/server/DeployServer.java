/*
 * Stand-in for the Ralsalor server's deploy web service, which is not in the tree.
 * It receives an uploaded application deployable (the body of a POST to /ws/deploy),
 * checks that it is a zip holding meta/deployment.data, records the application that
 * the deployment data names, and answers with leveled messages, one "LEVEL<TAB>text" a line.
 */
package com.ralsalor.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DeployServer {

    public static final String DEPLOY_PATH = "/ws/deploy";

    public static final String DEPLOYMENT_DATA = "meta/deployment.data";

    private final HttpServer server;

    /** Application id to the version deployed. */
    private final Map<String, String> applications = new ConcurrentHashMap<String, String>();

    private DeployServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server on a free port of the loopback address.
     */
    public static DeployServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        DeployServer deployServer = new DeployServer(httpServer);
        httpServer.createContext(DEPLOY_PATH, deployServer::handle);
        httpServer.start();
        return deployServer;
    }

    /**
     * @return the server host, as the deployers take it (http://address:port)
     */
    public String getServerHost() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /**
     * @return the deployed applications: id to version
     */
    public Map<String, String> getApplications() {
        return applications;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = HttpURLConnection.HTTP_BAD_REQUEST;
        String message;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = HttpURLConnection.HTTP_BAD_METHOD;
            message = "SEVERE\tA deployable is deployed by POST.";
        } else {
            try {
                Properties data = readDeploymentData(exchange.getRequestBody());
                String id = data == null ? null : data.getProperty("applicationId");
                String version = data == null ? null : data.getProperty("version", "");
                if (data == null) {
                    message = "SEVERE\tThe file is not an application deployable: it holds no " + DEPLOYMENT_DATA + ".";
                } else if (id == null || id.isEmpty()) {
                    message = "SEVERE\tThe deployment data names no application.";
                } else {
                    applications.put(id, version);
                    status = HttpURLConnection.HTTP_OK;
                    message = "INFO\tApplication '" + id + "' version '" + version + "' deployed.";
                }
            } catch (IOException e) {
                message = "SEVERE\tThe file is not an application deployable: " + e.getMessage();
            }
        }
        byte[] body = (message + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private static Properties readDeploymentData(InputStream in) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (DEPLOYMENT_DATA.equals(entry.getName())) {
                Properties data = new Properties();
                data.load(zip);
                return data;
            }
        }
        return null;
    }
}
