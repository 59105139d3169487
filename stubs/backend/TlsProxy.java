// Part of the backend stand-in: the proxy that the app's HTTPS requests reach through the JVM proxy
// settings (https.proxyHost/Port). It answers each CONNECT, ends the TLS with the server's own
// certificate (made once by the JDK's keytool, for app.example and the test server's address) and
// hands the plain request on to the BackendServer.
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class TlsProxy {

    private final ServerSocket listener;
    private final SSLContext tls;
    private final int backendPort;

    private TlsProxy(ServerSocket listener, SSLContext tls, int backendPort) {
        this.listener = listener;
        this.tls = tls;
        this.backendPort = backendPort;
    }

    /** Listens on a free port of 127.0.0.1; keyStore (PKCS12, password) is made when missing. */
    public static TlsProxy start(int backendPort, File keyStore, String password) throws Exception {
        if (!keyStore.exists()) {
            keyStore.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=app.example", "-ext", "SAN=dns:app.example,ip:203.0.113.10",
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", password)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        TlsProxy proxy = new TlsProxy(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()), tls, backendPort);
        Thread accept = new Thread(proxy::accept, "tls-proxy");
        accept.setDaemon(true);
        accept.start();
        return proxy;
    }

    public int port() {
        return listener.getLocalPort();
    }

    private void accept() {
        while (true) {
            try {
                Socket client = listener.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "tls-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request and its headers, then serves TLS on the same connection. */
    private void tunnel(Socket client) {
        try (Socket raw = client; Socket backend = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
            InputStream in = raw.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                return;
            }
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            raw.getOutputStream().flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(raw, null, raw.getPort(), false);
            secure.setUseClientMode(false);
            Thread up = new Thread(() -> pipe(secure, backend), "tls-up");
            up.setDaemon(true);
            up.start();
            pipe(backend, secure);
            secure.close();
            up.join();
        } catch (IOException | InterruptedException e) {
            // the app or the server closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException e) {
            // closed from the other side
        }
    }
}
