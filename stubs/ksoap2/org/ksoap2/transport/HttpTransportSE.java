// A stand-in for ksoap2: posts bodyOut as a SOAP 1.1 request and reads the reply into bodyIn.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	protected String url;
	protected int timeout;
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		// Only a SoapObject body is written, and always with SOAP 1.1 namespaces; ksoap2 writes
		// through the envelope and follows its version and dotNet settings.
		String request = createRequest((SoapObject) envelope.bodyOut);
		byte[] data = request.getBytes("UTF-8");
		if (debug)
			requestDump = request;
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			con.setFixedLengthStreamingMode(data.length);
			OutputStream os = con.getOutputStream();
			os.write(data);
			os.close();
			int status = con.getResponseCode();
			// A fault comes back with status 500 and is read like any other reply.
			InputStream in = status == 200 ? con.getInputStream()
					: status == 500 ? con.getErrorStream() : null;
			if (in == null)
				throw new IOException("HTTP request failed, HTTP status: " + status);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bos.write(buf, 0, n);
			in.close();
			if (debug)
				responseDump = bos.toString("UTF-8");
			envelope.bodyIn = parseResponse(new ByteArrayInputStream(bos.toByteArray()));
		} finally {
			con.disconnect();
		}
	}

	private static String createRequest(SoapObject body) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:soap=\"").append(ENV)
				.append("\"><soap:Body><").append(body.getName()).append(" xmlns=\"")
				.append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			if (value == null)
				sb.append('<').append(name).append(" xsi:nil=\"true\" />");
			else
				sb.append('<').append(name).append('>').append(escape(value.toString()))
						.append("</").append(name).append('>');
		}
		return sb.append("</").append(body.getName()).append("></soap:Body></soap:Envelope>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// The first child of Body: a soap:Fault becomes a SoapFault, anything else a SoapObject.
	private static Object parseResponse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(in, null);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if ("Header".equals(p.getName())) {
			read(p, "Header");
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		if (p.nextTag() != XmlPullParser.START_TAG)
			return null;
		if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
			SoapObject fault = (SoapObject) read(p, "Fault");
			// Only faultcode and faultstring are kept, whereas ksoap2 also reads faultactor and
			// detail.
			return new SoapFault(String.valueOf(fault.getProperty("faultcode")),
					String.valueOf(fault.getProperty("faultstring")));
		}
		return read(p, p.getName());
	}

	// As ksoap2 reads a .NET reply: child elements make a SoapObject, text a SoapPrimitive, an
	// empty element an empty SoapObject ("anyType{}").
	private static Object read(XmlPullParser p, String name) throws XmlPullParserException, IOException {
		String namespace = p.getNamespace();
		String tag = p.getName();
		SoapObject obj = new SoapObject(namespace, name);
		StringBuilder text = new StringBuilder();
		for (int e; (e = p.next()) != XmlPullParser.END_TAG;) {
			if (e == XmlPullParser.START_TAG)
				obj.addProperty(p.getName(), read(p, "anyType"));
			else if (e == XmlPullParser.TEXT)
				text.append(p.getText());
			else if (e == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of reply");
		}
		// Attributes are not read, so an element marked xsi:nil="true" becomes an empty SoapObject
		// here; ksoap2 reads such an element as null.
		if (obj.getPropertyCount() > 0 || text.length() == 0)
			return obj;
		return new SoapPrimitive(namespace, tag, text.toString());
	}
}
