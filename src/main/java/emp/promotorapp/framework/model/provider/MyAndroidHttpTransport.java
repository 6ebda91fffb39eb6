package emp.promotorapp.framework.model.provider;

import org.ksoap2.transport.HttpTransportSE;

/**
 * SOAP transport whose connection uses the given timeout (milliseconds) for connecting and reading.
 */
public class MyAndroidHttpTransport extends HttpTransportSE {

	public MyAndroidHttpTransport(String url, int timeout) {
		super(url, timeout);
	}
}
