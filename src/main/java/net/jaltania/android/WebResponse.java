/*
 * Read-only wrapper over an Apache HttpClient response. It exposes the status code, the first
 * value of a named header, and a body stream that is unzipped on the fly when the entity declares
 * gzip encoding.
 */
package net.jaltania.android;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class WebResponse
{
    private HttpResponse _httpResponse;

    public WebResponse(HttpResponse httpResponse)
    {
        _httpResponse = httpResponse;
    }

    public int getStatusCode()
    {
        return _httpResponse.getStatusLine().getStatusCode();
    }

    public String getHeader(String name)
    {
        Header header = _httpResponse.getFirstHeader(name);
        // A missing header gives null, not an empty string.
        return header == null ? null : header.getValue();
    }

    public InputStream getResponseStream() throws IOException
    {
        HttpEntity entity = _httpResponse.getEntity();
        // With no entity the stream is null, so callers must check before reading.
        if (entity == null)
            return null;
        Header encoding = entity.getContentEncoding();
        // WebRequest asks every server for gzip
        if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip"))
            return new GZIPInputStream(entity.getContent());
        // Any other content encoding is returned as received, undecoded.
        return entity.getContent();
    }
}
