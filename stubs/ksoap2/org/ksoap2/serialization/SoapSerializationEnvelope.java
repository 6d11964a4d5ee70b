// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: only the members ServiceCore uses.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * An envelope whose body is a SoapObject. With dotNet the parameters are written in the
 * method's namespace (as .NET/Axis document services expect), otherwise unqualified.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
