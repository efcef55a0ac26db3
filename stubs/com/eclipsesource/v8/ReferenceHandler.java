// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

/**
 * Told about every handle created on a runtime and about each one closed.
 */
public interface ReferenceHandler {

  void v8HandleCreated(V8Value object);

  void v8HandleDisposed(V8Value object);

}
