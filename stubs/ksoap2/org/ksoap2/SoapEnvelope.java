// Stand-in for ksoap2's SoapEnvelope (no registry here serves ksoap2): the project's own small
// SOAP 1.1 client, with only the members RegistWebservice uses.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** What is sent in the Body. */
	public Object bodyOut;
	/** What the answer's Body held: a SoapObject, or a SoapFault. */
	public Object bodyIn;

	/** Only VER11 is written. */
	public SoapEnvelope(int version) {
	}
}
