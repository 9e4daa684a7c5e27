/*
 * Manual smoke run rather than an assertion. It fetches the URL from the url system property with
 * no extra headers, then prints the status and, when there is one, the body decoded as UTF-8.
 */
package net.jaltania.android;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The library's example, run under Robolectric: mvn -B test -Dtest=Example -Durl=http://localhost:8000/
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void get() throws Exception
    {
        WebResponse response = WebRequest.createWebRequest(System.getProperty("url")).getResponse(null, null);
        System.out.println(response.getStatusCode());
        try (InputStream body = response.getResponseStream())
        {
            // The stream is null when the response has no entity. try-with-resources skips close
            // on a null resource, so only the print needs this check.
            if (body != null)
                System.out.println(new String(body.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
