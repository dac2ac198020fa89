package org.repackage.ksoap2;

/** Stand-in for ksoap2's SoapEnvelope (not served here): the SOAP version constant. */
public class SoapEnvelope {
    public static final int VER11 = 110;
}
