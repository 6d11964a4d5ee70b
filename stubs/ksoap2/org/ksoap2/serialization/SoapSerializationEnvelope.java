// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: only the members ServiceCore uses.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * An envelope whose body is a SoapObject. The parameters are written in the method's namespace,
 * as with dotNet set (as .NET/Axis document services expect); ServiceCore always sets it.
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
