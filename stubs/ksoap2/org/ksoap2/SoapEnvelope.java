// Stand-in for ksoap2's org.ksoap2.SoapEnvelope: only the members ServiceCore uses.
package org.ksoap2;

/**
 * A SOAP envelope: the object to send (bodyOut) and the object received (bodyIn).
 */
public class SoapEnvelope {

    /** SOAP 1.2 */
    public static final int VER12 = 120;

    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public Object bodyOut;
    public Object bodyIn;

    /** HttpTransportSE writes SOAP 1.2 (VER12) only, so the version is not kept. */
    public SoapEnvelope(int version) {
    }
}
