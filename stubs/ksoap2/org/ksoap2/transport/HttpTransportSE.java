// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: only the members ServiceCore uses.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SOAP 1.2 over HTTP POST: writes the envelope's SoapObject as XML, reads the reply and puts the
 * body's first element, as a SoapObject, into envelope.bodyIn. A SOAP Fault or an HTTP error
 * status is thrown as IOException.
 */
public class HttpTransportSE {

    private final String url;
    private final int timeout;
    /** Set by the caller; this stand-in prints nothing. */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = write(envelope).getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        conn.setFixedLengthStreamingMode(request.length);
        OutputStream os = conn.getOutputStream();
        os.write(request);
        os.close();
        int code = conn.getResponseCode();
        InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (is != null) {
            byte[] b = new byte[8192];
            for (int n; (n = is.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            is.close();
        }
        String reply = buf.toString("UTF-8");
        conn.disconnect();
        if (code >= 400 && !reply.contains("Fault")) {
            throw new IOException("HTTP " + code + " from " + url);
        }
        envelope.bodyIn = parse(reply);
    }

    private static String write(SoapEnvelope envelope) {
        SoapObject rpc = (SoapObject) envelope.bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV12).append("\"><v:Body>");
        sb.append('<').append(rpc.getName()).append(" xmlns=\"").append(escape(rpc.getNamespace())).append("\">");
        for (int i = 0; i < rpc.getPropertyCount(); i++) {
            String n = rpc.getPropertyName(i);
            // Each value is written as its String.valueOf text with no type attribute, so a null
            // value goes out as the text null, while ksoap2 adds an xsi:type attribute unless
            // implicitTypes is set and marks a null value with a nil attribute.
            sb.append('<').append(n).append('>').append(escape(String.valueOf(rpc.getProperty(i)))).append("</").append(n).append('>');
        }
        sb.append("</").append(rpc.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static SoapObject parse(String xml) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(new StringReader(xml));
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.getEventType() == XmlPullParser.START_TAG && "Body".equals(p.getName())) {
                p.nextTag();
                if ("Fault".equals(p.getName())) {
                    throw new IOException("SOAP Fault: " + faultText(p));
                }
                String namespace = p.getNamespace();
                String name = p.getName();
                Object response = readValue(p);
                return response instanceof SoapObject ? (SoapObject) response : new SoapObject(namespace, name);
            }
        }
        throw new IOException("No SOAP Body in reply");
    }

    /** Reads the element at the parser's START_TAG: its text, or a SoapObject of its child elements. */
    private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject obj = null;
        String namespace = p.getNamespace();
        String name = p.getName();
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = p.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (event == XmlPullParser.START_TAG) {
                if (obj == null) {
                    obj = new SoapObject(namespace, name);
                }
                String child = p.getName();
                obj.addProperty(child, readValue(p));
            }
        }
        // A text-only element comes back as a String, where ksoap2 gives a SoapPrimitive for an
        // element without xsi:type; this stub never reads attributes, and text beside child
        // elements is dropped.
        return obj != null ? obj : text.toString();
    }

    private static String faultText(XmlPullParser p) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT && p.getText().trim().length() > 0) {
                sb.append(sb.length() > 0 ? " " : "").append(p.getText().trim());
            }
        }
        return sb.toString();
    }
}
