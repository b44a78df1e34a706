package tv.miroro.athena.toolkit.http;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.im.client.http.HttpExecutor;
import tv.miroro.im.client.http.HttpResultListener;

/**
 * Adds callback-style GET and POST plus file transfer to HttpExecutor. In sendGet and sendPost,
 * params are alternating name, value pairs.
 */
public interface IMHttpExecutor extends HttpExecutor {

  /**
   * Default used by HttpClient before configuration. Every method is empty, so no request is made
   * and no handler or listener is ever called, not even onStart.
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
    public void get(String s, Map<String, Object> map, HttpResultListener httpResultListener) {

    }

    @Override
    public void post(String s, Map<String, Object> map, HttpResultListener httpResultListener) {

    }
  };

  void sendGet(String url, HttpHandler<JSONObject> t, Object... params);

  void sendPost(String url, HttpHandler<JSONObject> t, Object... params);

  void downloadFile(String bizId, File f, HttpHandler<File> t);

  void uploadFile(String bizId, String name, File f, UploadHandler t);
}
