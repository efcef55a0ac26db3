// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

/**
 * A Java function callable from JS that returns undefined.
 */
public interface JavaVoidCallback {

  void invoke(V8Object receiver, V8Array parameters);

}
