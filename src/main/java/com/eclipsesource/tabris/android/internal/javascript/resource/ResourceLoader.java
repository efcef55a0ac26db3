/*
 * Loads a resource named by a URI string and turns its bytes into a value of type T through a
 * ResourceTypeAdapter. load first resolves scheme-less strings against the scope, then picks a
 * source by prefix: bundled Android assets, local files, or anything else fetched over HTTP.
 * Remote fetches run on the executor, but load blocks on the Future, so the caller still waits for
 * the result. Any failure on any path ends as a null return.
 */
package com.eclipsesource.tabris.android.internal.javascript.resource;

import android.net.Uri;

import com.eclipsesource.tabris.android.Scope;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public class ResourceLoader<T> {

  private static final String PREFIX_FILE_ANDROID_ASSET = "file:///android_asset/";
  private static final String PREFIX_FILE = "file:";
  private static final long CONNECTION_TIMEOUT = 5000;
  private static final long READ_TIMEOUT = 5000;
  private static final long WRITE_TIMEOUT = 5000;

  private final Scope scope;
  private final ExecutorService executor;
  /**
   * Not final: it stays null unless injected through the package-private constructor, and is then
   * built once on the first remote load.
   */
  private OkHttpClient httpClient;
  private final ResourceTypeAdapter<T> typeAdapter;

  ResourceLoader(Scope scope, ExecutorService executor, OkHttpClient httpClient, ResourceTypeAdapter<T> typeAdapter) {
    this.scope = scope;
    this.executor = executor;
    this.httpClient = httpClient;
    this.typeAdapter = typeAdapter;
  }

  public ResourceLoader(Scope scope, ResourceTypeAdapter<T> typeAdapter) {
    // With a single-thread executor, remote loads from one instance are fetched one at a time;
    // shutdown releases that thread.
    this(scope, Executors.newSingleThreadExecutor(), null, typeAdapter);
  }

  public void shutdown() {
    executor.shutdown();
  }

  private static OkHttpClient createHttpClient(Scope scope) {
    // Derived from the scope's client through newBuilder, so that client's settings are kept and
    // only the three 5000 ms timeouts are replaced.
    return scope.getHttpClient().getOkHttpClient().newBuilder()
            .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
            .build();
  }

  private OkHttpClient getHttpClient() {
    if (httpClient == null) {
      httpClient = createHttpClient(scope);
    }
    return httpClient;
  }

  public T load(String uri) {
    uri = getUri(uri).toString();
    try {
      // The asset prefix is tested first because asset URIs also start with the generic file
      // prefix and would otherwise be opened as plain files.
      if (uri.startsWith(PREFIX_FILE_ANDROID_ASSET)) {
        return loadFromAssets(uri);
      } else if (uri.startsWith(PREFIX_FILE)) {
        return loadFromFile(uri);
      } else {
        return loadFromRemote(uri);
      }
    } catch (Exception e) {
      return null;
    }
  }

  private T loadFromFile(String uri) {
    // new URI rejects malformed strings and new File(URI) rejects non-absolute or non-file URIs;
    // both failures are wrapped below.
    try (BufferedSource source = Okio.buffer(Okio.source(new File(new URI(uri))))) {
      return typeAdapter.adapt(source);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private Uri getUri(String uri) {
    Uri androidUri = Uri.parse(uri);
    // Absolute here means the string carries a scheme such as http: or file:; anything else is
    // built through the scope's URI builder.
    if (androidUri.isAbsolute()) {
      return androidUri;
    }

    return scope.getUriBuilder().build(uri);
  }

  private T loadFromAssets(String uri) throws IOException {
    String normalizedPath = normalizeUri(uri);
    try (BufferedSource source = Okio.buffer(Okio.source(scope.getContext().getAssets().open(normalizedPath)))) {
      return typeAdapter.adapt(source);
    }
  }

  private String normalizeUri(String uri) {
    return URI.create(uri.replaceFirst(PREFIX_FILE_ANDROID_ASSET, "")).normalize().toString();
  }

  private T loadFromRemote(String uri) throws Exception {
    Future<T> invokeFuture = executor
            .submit(new LoadRemoteFileCallable<>(scope, getHttpClient(), uri, typeAdapter));
    return invokeFuture.get();
  }

  static class LoadRemoteFileCallable<T> implements Callable<T> {

    private final Scope scope;
    private final OkHttpClient httpClient;
    private final String uri;
    private final ResourceTypeAdapter<T> adapter;

    LoadRemoteFileCallable(Scope scope, OkHttpClient httpClient, String uri, ResourceTypeAdapter<T> adapter) {
      this.scope = scope;
      this.httpClient = httpClient;
      this.uri = uri;
      this.adapter = adapter;
    }

    @Override
    public T call() {
      // FORCE_NETWORK skips any HTTP cache, so each load reads the current remote content.
      Request.Builder request = new Request.Builder()
              .url(uri)
              .cacheControl(CacheControl.FORCE_NETWORK);

      // The response closes when this block exits, so the adapter has to consume the body inside
      // adapt.
      try (Response response = httpClient.newCall(request.build()).execute()) {
        ResponseBody body = response.body();
        // Non-2xx responses and missing bodies fall through to null without a log entry.
        if (response.isSuccessful() && body != null) {
          return adapter.adapt(body.source());
        }
      } catch (Exception e) {
        scope.getLog().error("Could not fetch resource from " + uri, e);
      }
      return null;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      LoadRemoteFileCallable<?> that = (LoadRemoteFileCallable<?>) o;
      return Objects.equals(scope, that.scope)
          && Objects.equals(httpClient, that.httpClient)
          && Objects.equals(uri, that.uri);
    }

    @Override
    public int hashCode() {
      return Objects.hash(scope, httpClient, uri);
    }
  }

}
