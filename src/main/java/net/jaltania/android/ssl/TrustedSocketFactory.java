/*
 * Hands out HttpClient's default SSL socket factory unchanged, with no SNI setup of its own.
 */
package net.jaltania.android.ssl;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustedSocketFactory
{
    // Android before 14 has no SNI: HttpClient's own factory, checked against the platform's trust store
    public static SSLSocketFactory getInstance()
    {
        return SSLSocketFactory.getSocketFactory();
    }
}
