// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8TypedArray;
import com.eclipsesource.v8.V8Value;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions between plain Java values (Map, List, primitives) and JS handles.
 */
public final class V8ObjectUtils {

  private V8ObjectUtils() {
  }

  /**
   * A value a JavaCallback may return: a Map becomes a new object handle and a List a new array
   * handle (recursively), other values stay as they are.
   */
  public static Object getV8Result(V8 v8, Object value) {
    if (value instanceof Map) {
      V8Object object = new V8Object(v8);
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        String key = String.valueOf(entry.getKey());
        Object element = getV8Result(v8, entry.getValue());
        if (element instanceof Boolean) {
          object.add(key, (boolean) element);
        } else if (element instanceof Number) {
          object.add(key, ((Number) element).doubleValue());
        } else if (element instanceof String) {
          object.add(key, (String) element);
        } else {
          object.add(key, (V8Value) element);
        }
        closeConverted(element, entry.getValue());
      }
      return object;
    }
    if (value instanceof List) {
      V8Array array = new V8Array(v8);
      for (Object element : (List<?>) value) {
        pushValue(v8, array, element);
      }
      return array;
    }
    return value;
  }

  /** Appends value, converting a Map to an object and a List to an array. */
  public static void pushValue(V8 v8, V8Array array, Object value) {
    Object element = getV8Result(v8, value);
    if (element instanceof Boolean) {
      array.push((boolean) element);
    } else if (element instanceof Number) {
      array.push(((Number) element).doubleValue());
    } else if (element instanceof String) {
      array.push((String) element);
    } else {
      array.push((V8Value) element);
    }
    closeConverted(element, value);
  }

  /** Closes a handle made here for a Map or List once its JS value has been stored. */
  private static void closeConverted(Object element, Object value) {
    if (element != value) {
      ((V8Value) element).close();
    }
  }

  /** Objects become Maps and arrays Lists, recursively; other values stay as they are. */
  public static Object getValue(Object value) {
    if (!(value instanceof V8Object) || ((V8Object) value).isUndefined() || value instanceof V8Function
      || value instanceof V8ArrayBuffer || value instanceof V8TypedArray) {
      return value;
    }
    if (value instanceof V8Array) {
      V8Array array = (V8Array) value;
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(getValue(array.get(i)));
      }
      return list;
    }
    V8Object object = (V8Object) value;
    Map<String, Object> map = new LinkedHashMap<>();
    for (String key : object.getKeys()) {
      map.put(key, getValue(object.get(key)));
    }
    return map;
  }

  /**
   * The elements as int[] (INTEGER), double[] (DOUBLE), boolean[] (BOOLEAN) or String[] (STRING),
   * reusing result when it is of that kind and long enough.
   */
  public static Object getTypedArray(V8Array array, int arrayType, Object result) {
    int length = array.length();
    switch (arrayType) {
      case V8Value.INTEGER: {
        int[] values = result instanceof int[] && ((int[]) result).length >= length ? (int[]) result : new int[length];
        for (int i = 0; i < length; i++) {
          values[i] = array.getInteger(i);
        }
        return values;
      }
      case V8Value.DOUBLE: {
        double[] values = result instanceof double[] && ((double[]) result).length >= length ? (double[]) result : new double[length];
        for (int i = 0; i < length; i++) {
          values[i] = array.getDouble(i);
        }
        return values;
      }
      case V8Value.BOOLEAN: {
        boolean[] values = result instanceof boolean[] && ((boolean[]) result).length >= length ? (boolean[]) result : new boolean[length];
        for (int i = 0; i < length; i++) {
          values[i] = array.getBoolean(i);
        }
        return values;
      }
      case V8Value.STRING: {
        String[] values = result instanceof String[] && ((String[]) result).length >= length ? (String[]) result : new String[length];
        for (int i = 0; i < length; i++) {
          values[i] = array.getString(i);
        }
        return values;
      }
      default:
        throw new IllegalArgumentException("Unsupported array type: " + arrayType);
    }
  }

}
