/*
 * Exercises WebRequest end to end against an in-process JDK HTTP server on a free loopback port.
 * It covers body and headers, gzip replies, cookie replay, redirects, NTLM sign-in, connection
 * reuse and the null-method check. start records every exchange and the latest request body before
 * the test's handler runs, so assertions see what the server actually received, by request index.
 * Each test starts its own server, and stop shuts it down afterwards.
 */
package net.jaltania.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebRequestTest
{
    private HttpServer server;
    /**
     * Exchanges in arrival order. The server adds each one on its own thread before replying, so
     * the list is complete once the client holds the response.
     */
    private final List<HttpExchange> exchanges = new ArrayList<>();
    /**
     * Holds only the most recent request body; each exchange overwrites it.
     */
    private String body;

    private String start(HttpHandler handler) throws IOException
    {
        // Port 0 takes any free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            exchanges.add(exchange);
            // Read before the handler runs, so the body is captured even by handlers that never
            // look at it.
            body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            handler.handle(exchange);
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop()
    {
        if (server != null)
            server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(UTF_8);
        // A length of -1 tells the JDK server there is no body; 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String read(WebResponse response) throws IOException
    {
        try (InputStream stream = response.getResponseStream())
        {
            return new String(stream.readAllBytes(), UTF_8);
        }
    }

    /**
     * exchange is a zero-based request index into exchanges. The JDK server's Headers match names
     * regardless of case.
     */
    private String header(int exchange, String name)
    {
        return exchanges.get(exchange).getRequestHeaders().getFirst(name);
    }

    @Test
    public void postSendsBodyAndHeadersAndReadsGzipReply() throws Exception
    {
        String url = start(exchange ->
        {
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.getResponseHeaders().add("X-Reply", "yes");
            // Length 0 makes the server send the compressed body chunked. Closing the gzip stream
            // finishes the data and closes the exchange's body.
            exchange.sendResponseHeaders(201, 0);
            try (GZIPOutputStream gzip = new GZIPOutputStream(exchange.getResponseBody()))
            {
                gzip.write("plain reply".getBytes(UTF_8));
            }
        });
        WebRequest request = WebRequest.createWebRequest(url);
        request.setMethod("POST");
        request.setBody("hello".getBytes(UTF_8));
        // Extra headers go in as parallel name and value arrays, matched by index.
        WebResponse response = request.getResponse(new String[] { "X-Caller" }, new String[] { "me" });

        assertEquals(201, response.getStatusCode());
        assertEquals("yes", response.getHeader("X-Reply"));
        assertEquals("plain reply", read(response));
        assertEquals("POST", exchanges.get(0).getRequestMethod());
        assertEquals("hello", body);
        assertEquals("me", header(0, "X-Caller"));
        // The caller asked for no encoding, so the single gzip value shows that WebRequest adds
        // Accept-Encoding itself.
        assertEquals(List.of("gzip"), exchanges.get(0).getRequestHeaders().get("Accept-Encoding"));

        // A caller who also sends Accept-Encoding: gzip still produces one value, so the header is
        // not doubled.
        read(WebRequest.createWebRequest(url).getResponse(new String[] { "Accept-Encoding" }, new String[] { "gzip" }));
        assertEquals(List.of("gzip"), exchanges.get(1).getRequestHeaders().get("Accept-Encoding"));
    }

    @Test
    public void cookiesGoBackOnlyWhenAllowed() throws Exception
    {
        String url = start(exchange ->
        {
            exchange.getResponseHeaders().add("Set-Cookie", "session=42; Path=/");
            reply(exchange, 200, "");
        });
        // Each pass uses a separate WebRequest object. The first receives the cookie, the second,
        // with cookies allowed, must send it back, and the third, with cookies off, must send
        // none. This shows the cookie store outlives a single request.
        for (int i = 0; i < 3; i++)
        {
            WebRequest request = WebRequest.createWebRequest(url);
            request.setAllowCookies(i < 2);
            read(request.getResponse(null, null));
        }
        // Only name=value returns; the Path attribute is not echoed.
        assertEquals("session=42", header(1, "Cookie"));
        assertNull(header(2, "Cookie"));
    }

    @Test
    public void redirectIsFollowedUnlessDisallowed() throws Exception
    {
        String url = start(exchange ->
        {
            if (exchange.getRequestURI().getPath().equals("/moved"))
            {
                // A relative Location, which the client must resolve against the request URL to
                // reach /target.
                exchange.getResponseHeaders().add("Location", "/target");
                reply(exchange, 302, "");
            } else
                reply(exchange, 200, "target");
        });
        WebRequest request = WebRequest.createWebRequest(url + "moved");
        WebResponse response = request.getResponse(null, null);
        assertEquals(200, response.getStatusCode());
        assertEquals("target", read(response));

        // The same WebRequest object is reused, so a setting changed between calls applies from
        // the next getResponse on.
        request.setAllowRedirect(false);
        response = request.getResponse(null, null);
        assertEquals(302, response.getStatusCode());
        read(response);
    }

    @Test
    public void ntlmSignsInWithCredentials() throws Exception
    {
        String url = start(exchange ->
        {
            // The handshake is driven by request count. A request with no Authorization gets a
            // bare NTLM 401. The second request, carrying the Type 1 message, gets a Type 2
            // challenge. Any later authorised request succeeds. exchanges already holds the
            // current request here, hence size 2 for the second.
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null)
                exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
            else if (exchanges.size() == 2)
            {
                // An NTLM challenge is 8 bytes. Only user, domain and workstation from the answer
                // are asserted, so these bytes never reach an assertion.
                byte[] challenge = { 1, 2, 3, 4, 5, 6, 7, 8 };
                Type2Message type2 = new Type2Message(Type2Message.getDefaultFlags(), challenge, "CORP");
                exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.encode(type2.toByteArray()));
            } else
            {
                reply(exchange, 200, "signed in");
                return;
            }
            reply(exchange, 401, "");
        });
        WebRequest request = WebRequest.createWebRequest(url);
        request.setCredentials("alice", "secret", "CORP");
        WebResponse response = request.getResponse(null, null);

        assertEquals(200, response.getStatusCode());
        assertEquals("signed in", read(response));
        // Exactly three requests: the unauthenticated one, the Type 1 and the Type 3.
        assertEquals(3, exchanges.size());
        assertEquals("NTLM", header(1, "Authorization").substring(0, 4));
        // substring(5) strips the "NTLM " prefix before the Type 3 message is decoded.
        Type3Message type3 = new Type3Message(Base64.decode(header(2, "Authorization").substring(5)));
        assertEquals("alice", type3.getUser());
        assertEquals("CORP", type3.getDomain());
        // Compared upper-cased, so either case of the workstation name passes.
        assertEquals("ANDROID", type3.getWorkstation().toUpperCase());

        // With credentials cleared, the client does not answer the challenge. The 401 reaches the
        // caller as a response rather than an exception, and the fourth request carries no
        // Authorization.
        request.setCredentials(null, null, null);
        response = request.getResponse(null, null);
        assertEquals(401, response.getStatusCode());
        assertNull(header(3, "Authorization"));
        read(response);
    }

    @Test
    public void poolKeepsConnectionUntilCleared() throws Exception
    {
        String url = start(exchange -> reply(exchange, 200, "pooled"));
        for (int i = 0; i < 2; i++)
            read(WebRequest.createWebRequest(url).getResponse(null, null));
        // Both exchanges came from the same client port, which shows the second request reused the
        // first TCP connection.
        int port = exchanges.get(0).getRemoteAddress().getPort();
        assertEquals(port, exchanges.get(1).getRemoteAddress().getPort());

        Thread.sleep(1500);
        // After clearing, the next request must open a new connection, seen as a different client
        // port.
        WebRequest.clearConnectionPool();
        read(WebRequest.createWebRequest(url).getResponse(null, null));
        assertNotEquals(port, exchanges.get(2).getRemoteAddress().getPort());
    }

    @Test
    public void nullMethodIsRefused() throws Exception
    {
        WebRequest request = WebRequest.createWebRequest("http://127.0.0.1/");
        NullPointerException ex = assertThrows(NullPointerException.class, () -> request.setMethod(null));
        // The exact message is asserted, so rewording it in WebRequest breaks this test.
        assertEquals("Http method could not be null", ex.getMessage());
    }
}
