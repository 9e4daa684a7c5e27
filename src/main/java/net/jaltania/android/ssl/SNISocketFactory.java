/*
 * Socket factory for HttpClient's https scheme that names the target host in the TLS server name
 * indication on every handshake. connectSocket opens a plain TCP connection with the configured
 * timeouts. It then layers TLS over it through createSocket, which handshakes and checks the
 * certificate against the host name. The static trustAllCertificates flag is read for each new
 * socket; while it is true, neither the chain nor the host name is checked.
 */
package net.jaltania.android.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SNISocketFactory implements LayeredSocketFactory
{
    /**
     * Global: a change affects every socket created afterwards, while existing sockets keep the
     * trust they were made with.
     */
    public static boolean trustAllCertificates = false;
    private static final SNISocketFactory INSTANCE = new SNISocketFactory();

    public static SNISocketFactory getInstance()
    {
        return INSTANCE;
    }

    public Socket createSocket()
    {
        return new Socket();
    }

    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException
    {
        Socket socket = sock != null ? sock : createSocket();
        // Binds only when a local address or port is asked for. A null address with a port binds
        // the wildcard address, and a port of 0 or below with an address becomes 0, meaning any
        // free port.
        if (localAddress != null || localPort > 0)
            socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        // A value of 0 from the params means wait without limit, for reads here and for the
        // connect below.
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        // autoClose is true, so closing the TLS socket also closes the TCP socket beneath it.
        return createSocket(socket, host, port, true);
    }

    public boolean isSecure(Socket sock)
    {
        // Only a TLS-wrapped socket counts as secure; the plain socket from createSocket() never
        // does.
        return sock instanceof SSLSocket;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        SSLSocket sslSocket = (SSLSocket) getSslSocketFactory().createSocket(socket, host, port, autoClose);
        SSLParameters parameters = sslSocket.getSSLParameters();
        // Replaces whatever server names the default parameters held with this host alone, so a
        // server with several names can choose the certificate for this one.
        parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
        sslSocket.setSSLParameters(parameters);
        // The handshake must finish before verification so that the session and its peer
        // certificates exist when the host name is checked.
        sslSocket.startHandshake();
        if (!trustAllCertificates && !HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession()))
        {
            // Closed before throwing so that no unverified socket escapes; because of autoClose,
            // the TCP connection closes too.
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Certificate does not match host name " + host);
        }
        return sslSocket;
    }

    private static SSLSocketFactory getSslSocketFactory() throws IOException
    {
        if (!trustAllCertificates)
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        try
        {
            // While trust-all is on, a fresh context is built for every socket.
            SSLContext context = SSLContext.getInstance("TLS");
            // The trust manager accepts every chain without checks. The null key managers and
            // random source fall back to the provider's defaults.
            context.init(null, new TrustManager[] { new X509TrustManager()
            {
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType)
                {
                }

                public X509Certificate[] getAcceptedIssuers()
                {
                    return new X509Certificate[0];
                }
            } }, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException ex)
        {
            // A missing TLS algorithm or a failed init is wrapped as IOException, which the socket
            // factory methods are allowed to throw.
            throw new IOException(ex);
        }
    }
}
