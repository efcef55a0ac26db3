// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

/**
 * Supplies the signature bytes for a script URI. The stand-in stores it and never calls it.
 */
public interface SignatureProvider {

  byte[] getSignature(String uri);

}
