/*
 * Defines the transport to which this package's HttpClient delegates every request and file
 * transfer, layered on top of the IM client's map-based get and post.
 */
package tv.miroro.athena.toolkit.http;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.im.client.http.HttpClient;
import tv.miroro.im.client.http.ResponseCallback;

/**
 * Adds callback-style GET and POST plus file transfer to the IM client's HTTP executor (HttpClient). In sendGet and sendPost,
 * params are alternating name, value pairs.
 */
public interface IMHttpExecutor extends HttpClient {

  /**
   * Serves as the default executor until one is configured: every method returns at once without
   * calling any handler, so onStart, onSuccess and onFailure never fire.
   */
  IMHttpExecutor NO_OP = new IMHttpExecutor() {
    @Override
    public void sendGet(String url, HttpHandler<JSONObject> t, Object... params) {}

    @Override
    public void sendPost(String url, HttpHandler<JSONObject> t, Object... params) {}

    @Override
    public void downloadFile(String bizId, File f, HttpHandler<File> t) {

    }

    @Override
    public void uploadFile(String bizId, String name, File f, UploadHandler t) {

    }

    @Override
    public void get(String s, Map<String, Object> map, ResponseCallback httpResultListener) {

    }

    @Override
    public void post(String s, Map<String, Object> map, ResponseCallback httpResultListener) {

    }
  };

  void sendGet(String url, HttpHandler<JSONObject> t, Object... params);

  void sendPost(String url, HttpHandler<JSONObject> t, Object... params);

  void downloadFile(String bizId, File f, HttpHandler<File> t);

  void uploadFile(String bizId, String name, File f, UploadHandler t);
}
