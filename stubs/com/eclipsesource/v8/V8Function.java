// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A handle to a JS function, or a new JS function backed by a JavaCallback.
 */
public class V8Function extends V8Object {

  /** The function gets a prototype object, like a JS function, so it can serve as a constructor. */
  public V8Function(V8 v8, JavaCallback callback) {
    this(v8, v8.callbackFunction(callback));
    BaseFunction function = (BaseFunction) js;
    V8.call(cx -> {
      Scriptable prototype = cx.newObject(v8.global);
      ScriptableObject.defineProperty(prototype, "constructor", function, ScriptableObject.DONTENUM);
      function.setImmunePrototypeProperty(prototype);
      return null;
    });
    v8.created(this);
  }

  V8Function(V8 v8, Object js) {
    super(v8, js);
  }

  /** A null receiver calls the function with the global object as this. */
  public Object call(V8Object receiver, V8Array parameters) {
    Object[] args = v8.arguments(parameters);
    Scriptable self = receiver == null ? v8.global : receiver.object();
    return v8.toJava(V8.script(cx -> ((Function) js).call(cx, v8.global, self, args)));
  }

}
