// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

import org.mozilla.javascript.RhinoException;

/**
 * A JS error that reached Java. getJSMessage() is the JS side's text, e.g. "Error: boom";
 * getMessage() adds the script name and line.
 */
public class V8ScriptException extends RuntimeException {

  private final String jsMessage;

  V8ScriptException(RhinoException cause) {
    super(cause.getMessage(), cause);
    jsMessage = cause.details();
  }

  public String getJSMessage() {
    return jsMessage;
  }

}
