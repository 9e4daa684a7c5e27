/*
 * Checks the TLS side of WebRequest against local servers. One test reads the raw ClientHello that
 * arrives at a plain socket to see that the host name is sent as SNI. The other serves a freshly
 * generated self-signed certificate to see that it is refused by default and accepted once all
 * certificates are trusted. The trust switch is global, so that test resets it in finally.
 */
package net.jaltania.android.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import net.jaltania.android.WebRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SNISocketFactoryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clientHelloNamesTheHost() throws Exception
    {
        // This server never speaks TLS; it only captures the first record the client sends.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            Future<String> hello = Executors.newSingleThreadExecutor().submit(() ->
            {
                try (Socket socket = server.accept())
                {
                    InputStream in = socket.getInputStream();
                    // A TLS record header is 5 bytes: the content type, two version bytes, then
                    // the record length big-endian in bytes 3 and 4. For example, 0x01 0x2C gives
                    // 300 bytes of ClientHello to read.
                    byte[] header = in.readNBytes(5);
                    // ISO-8859-1 maps each byte to one char, so the ASCII host name inside the
                    // binary record can be found with contains.
                    return new String(in.readNBytes(((header[3] & 0xff) << 8) | (header[4] & 0xff)), StandardCharsets.ISO_8859_1);
                }
            });
            // localhost is a host name, not an IP literal, so the client puts it in the SNI
            // extension.
            WebRequest request = WebRequest.createWebRequest("https://localhost:" + server.getLocalPort() + "/");
            // The server closes without answering, so the handshake fails with an IOException,
            // after the ClientHello has already gone out.
            assertThrows(IOException.class, () -> request.getResponse(null, null));
            // get blocks until the server thread has read the whole record.
            assertTrue(hello.get().contains("localhost"));
        }
    }

    @Test
    public void certificateIsCheckedUnlessAllAreTrusted() throws Exception
    {
        File keystore = new File(folder.getRoot(), "localhost.p12");
        // keytool from the running JDK writes a one-day RSA key pair for CN and SAN localhost into
        // the keystore file. inheritIO sends its output to the test log.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "1",
                "-keystore", keystore.getPath(), "-storepass", "secret").inheritIO().start();
        // Any exit code other than 0 means the keystore was not written, and the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance(keystore, "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are set. The server presents this certificate, and the null trust
        // managers and random source take the defaults.
        context.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange ->
        {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try
        {
            WebRequest request = WebRequest.createWebRequest("https://localhost:" + server.getAddress().getPort() + "/");
            // The certificate is self-signed, so the default trust store rejects the chain and the
            // handshake throws SSLException.
            assertThrows(SSLException.class, () -> request.getResponse(null, null));
            // The same request is retried after the global switch; new sockets now get the
            // trust-all context and skip the host name check.
            WebRequest.trustAllCertificates(true);
            assertEquals(200, request.getResponse(null, null).getStatusCode());
        } finally
        {
            // Reset in finally so that a failed assertion cannot leave trust-all on for later
            // tests in the same JVM.
            WebRequest.trustAllCertificates(false);
            server.stop(0);
        }
    }
}
