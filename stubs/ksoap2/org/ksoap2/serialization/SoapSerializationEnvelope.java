// A stand-in for ksoap2: the envelope the app sends and reads its reply from.
package org.ksoap2.serialization;

import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * No code in these stubs reads this field, while ksoap2 uses it when writing the request.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	// As ksoap2: null without a reply, the fault thrown, else the single result or all results in order.
	public Object getResponse() throws SoapFault {
		if (bodyIn == null)
			return null;
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		SoapObject body = (SoapObject) bodyIn;
		if (body.getPropertyCount() == 0)
			return null;
		if (body.getPropertyCount() == 1)
			return body.getProperty(0);
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < body.getPropertyCount(); i++)
			all.add(body.getProperty(i));
		return all;
	}
}
