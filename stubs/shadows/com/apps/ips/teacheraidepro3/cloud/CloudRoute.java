// Stand-in for the network between the device and the cloud services: once per JVM it routes the
// https hosts of Drive, Gmail, Classroom, Apps Script and Dropbox, as plain http, to CloudServers on
// this machine (the host becomes the first path segment). Every other host keeps the JDK's https.
// It holds no state: the servers' port is read from the "cloud.port" System property at each call.
package com.apps.ips.teacheraidepro3.cloud;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.List;

final class CloudRoute extends URLStreamHandler {
    static final List<String> HOSTS = Arrays.asList("www.googleapis.com", "classroom.googleapis.com",
            "script.googleapis.com", "api.dropboxapi.com", "content.dropboxapi.com");
    /** Made before the factory is set, so it carries the JDK's own https handler. */
    private static final URL JDK_HTTPS = url("https://localhost/");

    static void install() {
        // Robolectric may load this class in more than one class loader: the mark is JVM-wide.
        synchronized (System.class) {
            if (System.getProperty("cloud.route") == null) {
                System.setProperty("cloud.route", "installed");
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new CloudRoute() : null);
            }
        }
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return target(u).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
        return target(u).openConnection(proxy);
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }

    private static URL target(URL u) throws MalformedURLException {
        if (!HOSTS.contains(u.getHost())) {
            return new URL(JDK_HTTPS, u.toExternalForm());
        }
        return new URL("http", "127.0.0.1", Integer.getInteger("cloud.port"), "/" + u.getHost() + u.getFile());
    }

    private static URL url(String spec) {
        try {
            return new URL(spec);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
