/*
 * Sends HTTP requests through one connection pool that every instance shares, and wraps each reply
 * in a WebResponse. A WebRequest holds per-request settings such as the method, body, timeout,
 * cookies, redirects and NTLM credentials. Each getResponse call builds a new DefaultHttpClient
 * over the shared pool and a copy of the shared params. It then attaches cookie, redirect, auth
 * and keep-alive behaviour and executes the request with the instance's HttpContext. The static
 * block must finish before any request, and it does so at class load.
 */
package net.jaltania.android;

import android.os.Build;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.jaltania.android.ntlm.NTLMSchemeFactory;
import net.jaltania.android.ssl.SNISocketFactory;
import net.jaltania.android.ssl.TrustedSocketFactory;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class WebRequest
{
    /**
     * Used in milliseconds for both the connect and read timeouts, so 100000 means 100 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 100000;
    private static final String WORKSTATION_NAME = "android";
    /**
     * Set once in the static block and copied per request, so one instance's timeout never changes
     * another's.
     */
    private static HttpParams _httpParams;
    private static ClientConnectionManager _clientConnectionManager;
    /**
     * Created on the first cookie-enabled request and then shared by all instances, so cookies
     * last for the life of the process.
     */
    private static CookieStore cookieStore;
    /**
     * Reused by every getResponse call on this instance, so any state the client keeps in the
     * context carries over to the next call.
     */
    private HttpContext _httpContext;
    private URI _uri;
    private int _timeout = DEFAULT_TIMEOUT;
    private String _method = "GET";
    private boolean _allowCookies = false;
    private boolean _allowRedirect = true;
    private byte[] _body;
    private Credentials credentials;
    private AuthSchemeFactory authSchemeFactory = new NTLMSchemeFactory();

    /**
     * Runs once at class load. The pool allows 30 connections in total and 30 per route, so one
     * host can take the whole pool. Expect-continue is off, so bodies are sent without waiting for
     * a 100 response.
     */
    static
    {
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Which HTTPS socket factory is used depends on the device API level, as chosen in
        // getSslSocketFactory.
        schemeRegistry.register(new Scheme("https", getSslSocketFactory(), 443));

        _httpParams = new BasicHttpParams();
        _httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
        _httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
        _httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        HttpProtocolParams.setVersion(_httpParams, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(_httpParams, DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(_httpParams, DEFAULT_TIMEOUT);

        _clientConnectionManager = new ThreadSafeClientConnManager(_httpParams, schemeRegistry);
    }

    public WebRequest(URI uri, HttpContext httpContext)
    {
        _uri = uri;
        // A null context is replaced with a fresh one, so execute always gets a non-null context.
        if (httpContext != null)
        {
            _httpContext = httpContext;
        } else
        {
            _httpContext = new BasicHttpContext();
        }

    }

    public HttpContext getHttpContext()
    {
        return _httpContext;
    }

    public int getTimeout()
    {
        return _timeout;
    }

    public void setTimeout(int timeout)
    {
        _timeout = timeout;
    }

    public String getMethod()
    {
        return _method;
    }

    public void setMethod(String method)
    {
        Objects.requireNonNull(method, "Http method could not be null");
        _method = method;
    }

    public boolean getAllowCookies()
    {
        return _allowCookies;
    }

    public void setAllowCookies(boolean flag)
    {
        _allowCookies = flag;
    }

    public boolean getAllowRedirect()
    {
        return _allowRedirect;
    }

    public void setAllowRedirect(boolean flag)
    {
        _allowRedirect = flag;
    }

    /**
     * A null username clears the stored credentials, which turns off NTLM setup. Password and
     * domain are kept as given, even when null.
     */
    public void setCredentials(String username, String password, String domain)
    {
        if (username == null)
        {
            credentials = null;
        } else
        {
            credentials = new Credentials(username, password, domain);
        }
    }

    public void setBody(byte[] body)
    {
        _body = body;
    }

    public WebResponse getResponse(String headers[], String headerValues[]) throws ClientProtocolException, IOException
    {
        // The copy is taken first so that the per-request timeouts change only this request's
        // params and not the shared defaults.
        HttpParams httpParams = _httpParams.copy();
        HttpConnectionParams.setConnectionTimeout(httpParams, _timeout);
        HttpConnectionParams.setSoTimeout(httpParams, _timeout);
        DefaultHttpClient client = new DefaultHttpClient(_clientConnectionManager, httpParams);
        if (_allowCookies)
        {
            if (cookieStore == null)
            {
                cookieStore = new BasicCookieStore();
            }
            client.setCookieStore(cookieStore);
        }

        // With redirects off, the handler reports that no redirect is requested, so the 3xx
        // response itself goes back to the caller.
        if (!_allowRedirect)
            client.setRedirectHandler(new DefaultRedirectHandler()
            {
                public boolean isRedirectRequested(HttpResponse httpresponse, HttpContext httpcontext)
                {
                    return false;
                }
            });
        setupAuthorization(client);
        setupKeepAliveStrategy(client);

        // gzip is requested by default unless the caller already asked for it
        boolean acceptEncoding = false;
        // A null body becomes an empty array that is stored back in the field. So every request,
        // GET included, carries an entity, of zero length when no body was set.
        if (_body == null)
            _body = new byte[0];
        HttpEntity httpEntity = new ByteArrayEntity(_body);
        HttpEntityEnclosingRequestBase request = new HttpEntityRequest(_method, _uri);
        request.setEntity(httpEntity);
        // Headers are added only when both arrays are non-null and of equal length. Otherwise all
        // of them are skipped, but gzip is still requested. For example, {"Accept-Encoding"} with
        // {"deflate"} sends both deflate and gzip, while {"Accept-Encoding"} with {"GZIP"} sends
        // only the caller's header.
        if (headers != null && headerValues != null && headers.length == headerValues.length)
        {
            for (int i = 0; i < headers.length; i++)
            {
                if (!acceptEncoding && headers[i].equalsIgnoreCase("Accept-Encoding") && headerValues[i].equalsIgnoreCase("gzip"))
                    acceptEncoding = true;
                request.addHeader(headers[i], headerValues[i]);
            }
        }
        if (!acceptEncoding)
            request.addHeader("Accept-Encoding", "gzip");
        HttpResponse httpResponse = client.execute(request, _httpContext);

        return new WebResponse(httpResponse);
    }

    private void setupAuthorization(DefaultHttpClient defaultHttpClient)
    {
        // NTLM is registered only when credentials are set. Because the scope is AuthScope.ANY,
        // the same credentials are offered to any host or realm that issues a challenge.
        if (credentials == null)
        {
            return;
        } else
        {
            defaultHttpClient.getAuthSchemes().register("NTLM", authSchemeFactory);
            defaultHttpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new NTCredentials(credentials.username, credentials.password, getWorkstationName(), credentials.domain));
        }
    }

    private void setupKeepAliveStrategy(DefaultHttpClient defaultHttpClient)
    {
        defaultHttpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy()
        {
            public long getKeepAliveDuration(HttpResponse httpresponse, HttpContext httpcontext)
            {
                // Walks the elements of every Keep-Alive header in order and returns the first
                // usable timeout. For example, "timeout=5, max=100" gives 5000 ms.
                HeaderElementIterator headerIterator = new BasicHeaderElementIterator(httpresponse.headerIterator("Keep-Alive"));

                do
                {
                    if (!headerIterator.hasNext())
                        break;
                    HeaderElement element = headerIterator.nextElement();
                    String param = element.getName();
                    String value = element.getValue();
                    // Skips any element that has no value or whose name is not timeout, compared
                    // case-insensitively.
                    if (value == null || !param.equalsIgnoreCase("timeout"))
                        continue;
                    try
                    {
                        // Keep-Alive timeout is given in seconds
                        return Long.parseLong(value) * 1000L;
                    } catch (NumberFormatException ex)
                    {
                        // A timeout that is not a number is ignored, and the scan moves on to the
                        // next element.
                        continue;
                    }
                } while (true);

                // When no usable timeout is found, an idle connection is kept for 30 seconds.
                return 30000L;
            }
        });
    }

    private static SocketFactory getSslSocketFactory()
    {
        // API 14 and above get SNISocketFactory, and older devices get TrustedSocketFactory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return SNISocketFactory.getInstance();
        else
            return TrustedSocketFactory.getInstance();
    }

    /**
     * Only sets SNISocketFactory's static flag, and only on API 14 and above. On older devices the
     * call does nothing.
     */
    public static void trustAllCertificates(boolean trustAllCertificates)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            SNISocketFactory.trustAllCertificates = trustAllCertificates;
    }

    public static WebRequest createWebRequest(String url, HttpContext httpContext) throws URISyntaxException
    {
        return new WebRequest(new URI(url), httpContext);
    }

    public static WebRequest createWebRequest(String url) throws URISyntaxException
    {
        return createWebRequest(url, null);
    }

    /**
     * Static, so it acts on the pool shared by all instances. It closes connections that have been
     * idle for more than one second and leaves connections in use open.
     */
    public static void clearConnectionPool()
    {
        _clientConnectionManager.closeIdleConnections(1, TimeUnit.SECONDS);
    }

    private String getWorkstationName()
    {
        return WORKSTATION_NAME;
    }

    /**
     * getMethod returns the caller's verb instead of a fixed one, so any method string can be sent
     * with an entity.
     */
    private static class HttpEntityRequest extends HttpEntityEnclosingRequestBase
    {
        private String _method;

        public HttpEntityRequest(String method, URI uri)
        {
            _method = method;
            super.setURI(uri);
        }

        @Override
        public String getMethod()
        {
            return _method;
        }
    }

    /**
     * Holds the values that setupAuthorization turns into NTCredentials, together with the fixed
     * workstation name.
     */
    private static class Credentials
    {
        public String username;
        public String password;
        public String domain;

        public Credentials(String username, String password, String domain)
        {
            this.username = username;
            this.password = password;
            this.domain = domain;
        }
    }

}
