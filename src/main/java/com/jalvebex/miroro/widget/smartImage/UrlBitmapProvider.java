/*
 * Downloads and decodes an image from a URL, returning null when the URL is null or any step
 * fails.
 */
package com.jalvebex.miroro.widget.smartImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UrlBitmapProvider implements BitmapProvider {

   private String url;

   public UrlBitmapProvider(String url) {
       this.url = url;
   }

   @Override
   public Bitmap getBitmap(Context context) {
       Bitmap bitmap = null;

       // 网络
       if (bitmap == null && url != null) {
           bitmap = download(url);
       }

       return bitmap;
   }


   private Bitmap download(String url) {
       Bitmap bitmap = null;
       URLConnection conn = null;
       InputStream is = null;
       try {
           // Any failure here, such as a bad URL, a timeout or an unreadable stream, is caught and
           // logged, leaving bitmap null.
           URL u = new URL(url);
           conn = u.openConnection();
           /*   连接超时5秒，读取超时10秒   */
           conn.setConnectTimeout(5 * 1000);
           conn.setReadTimeout(10 * 1000);
           is = (InputStream)conn.getContent();

           // decodeStream returns null when the bytes do not decode as an image, which also yields
           // a null result.
           bitmap = BitmapFactory.decodeStream(is);
       } catch (Exception e) {
       	e.printStackTrace();
       } finally {
           if (is != null) {
               try {
                   is.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
           // Only HTTP connections have disconnect, and other URLConnection kinds are just left
           // once the stream is closed.
           if (conn instanceof HttpURLConnection) {
               ((HttpURLConnection) conn).disconnect();
           }
       }
       return bitmap;
   }

}
