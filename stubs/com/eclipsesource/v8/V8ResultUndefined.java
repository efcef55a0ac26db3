// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

/**
 * Thrown by the typed getters when the value is undefined or not of the requested type.
 */
public class V8ResultUndefined extends RuntimeException {

  V8ResultUndefined() {
    super("Value is undefined or not of the requested type");
  }

}
