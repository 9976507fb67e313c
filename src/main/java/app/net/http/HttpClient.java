/*
 * Sends a request as a POST over HttpURLConnection and wraps the status, body stream and headers
 * in a K6.c_2. The execute method reads the URL from request.a and the form parameters from
 * request.b, then sets up the connection. It writes an encoded body only when there are
 * parameters. Reading the response code sends the request. The response is then assembled from the
 * status, the input stream (or the error stream on failure) and every named header. One
 * SSLSocketFactory is made per client when the object is built, and it is applied to HTTPS URLs.
 */
package app.net.http;

import K6.e_2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP client backed by {@link HttpURLConnection} that posts form-encoded parameters.
 */
public class HttpClient {

    /**
     * This is set during construction. It is null when getSslSocketFactory caught an exception,
     * and in that case HTTPS connections keep their default factory.
     */
    public final SSLSocketFactory sslSocketFactory = getSslSocketFactory();


    public K6.c_2 execute( H6.a_2 request ) throws
            IOException {
        var url = new URL(request.a);

        var connection = (HttpURLConnection) url.openConnection();

        // The same 10 000 ms limit covers both connecting and reading. A timeout surfaces as an
        // IOException thrown from execute.
        int timeoutMs = 10000;
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);


        connection.setUseCaches(false);
        connection.setDoInput(true);

        // use the client's socket factory, if any, for HTTPS
        if ("https".equals(url.getProtocol()) && sslSocketFactory != null) {
            var httpskConnection = (HttpsURLConnection)connection;
            httpskConnection.setSSLSocketFactory(sslSocketFactory);
        }

        // set additional headers
        for (String headerName : Collections.<String, String>emptyMap().keySet()) {
            connection.addRequestProperty(headerName,  Collections.<String, String>emptyMap().get(headerName));
        }

        connection.setRequestMethod("POST" );

        byte[] body = null;

        var paramsEncoding = "UTF-8";

        Map<String, String> params = request.b;

        // A null or empty map leaves body null. No Content-Type is then added, setDoOutput is
        // never called, and the POST goes out with no body.
        if (params != null && params.size() > 0) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet() ) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    // A '&' is appended after every pair, including the last one. For example, a=1
                    // and b="x y" encode to "a=1&b=x+y&", in the map's iteration order. A null key
                    // or value makes URLEncoder throw.
                    encodedParams.append('&');
                }
                body = encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                // UTF-8 is a charset every Java platform must support, so this branch only matters
                // in theory.
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
        }

        boolean hasBody = (body != null);

        if(hasBody) {

            // setDoOutput must come before getOutputStream, and the body must be fully written
            // before getResponseCode is read below.
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type",  "application/x-www-form-urlencoded; charset=UTF-8" );
            var out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();



        }


        // The protocol label is built from the fixed values "HTTP", 1, 1, not from what the server
        // actually answered.
        var protocolVersion = new I6.d_2("HTTP", 1, 1);

        if (connection.getResponseCode() == -1) {
            // -1 is returned by getResponseCode() if the response code could not be retrieved.
            // Signal to the caller that something was wrong with the connection.
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }

        var responseStatus =  new e_2(protocolVersion, connection.getResponseCode(), connection.getResponseMessage());


        final var response = new K6.c_2(responseStatus);



        var responseBode = new J6.b_2();



        InputStream inputStream;
        try {
            // HttpURLConnection throws from getInputStream for error statuses such as 404. The
            // error stream is used in that case, and it can be null when the server sent no body.
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
        }

        responseBode.c =  inputStream;
        // getContentLength returns -1 when the length is unknown or too large for an int.
        responseBode.d = connection.getContentLength();

        String contentEncoding = connection.getContentEncoding();
        responseBode.b = (contentEncoding != null) ? new K6.b_2("Content-Encoding", contentEncoding) : null;

        String contentType = connection.getContentType();
        responseBode.a = (contentType != null) ? new K6.b_2("Content-Type", contentType) : null;

        response.f = responseBode;


        // getHeaderFields maps the status line under a null key, which is skipped. A repeated
        // header gives one K6.b_2 per value, so no values are lost.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                for (String value : header.getValue()) {
                    var h = new K6.b_2(header.getKey(), value);
                    response.a.b.add( h );
                }
            }
        }

        return response;
    }



    /**
     * Passing null key and trust managers to init makes the context use the platform defaults. Any
     * failure is printed, and null is returned.
     */
    private SSLSocketFactory getSslSocketFactory () {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // the platform's default trust managers validate the server certificate
            sc.init(null, null, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sslSocketFactory;

    }

}
