// A stand-in for ksoap2: the members of org.ksoap2.SoapEnvelope that the app uses.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;
	public int version;

	public SoapEnvelope(int version) {
		// Only the version is stored here; the ksoap2 constructor also sets its namespace fields
		// from the version.
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
