/*
 * Runs a BitmapProvider on a worker thread and posts the bitmap to a ResultHandler, which calls
 * onBitmap on that handler's thread. The handler must be set before run, or the result is dropped.
 * Cancel stops delivery at any point before onBitmap runs, because both threads read the volatile
 * flag.
 */
package com.jalvebex.miroro.widget.smartImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class LoadTask implements Runnable {

   private BitmapProvider provider;
   private ResultHandler handler;
   private Context context;
   private volatile boolean cancelled = false;

   public LoadTask(Context context, BitmapProvider provider) {
       this.provider = provider;
       this.context = context;
   }

   @Override
   public void run() {
       if (provider != null)
       {
           sendResult(provider.getBitmap(context));
           // Releases the Context after loading so the finished task no longer holds it.
           context = null;
       }
   }

   public void setResultHandler(ResultHandler handler) {
       this.handler = handler;
   }

   public void cancel() {
       cancelled = true;
   }


   public void sendResult(final Bitmap bitmap) {
       // Read once into a local so the posted Runnable uses the same handler even if
       // setResultHandler is called again.
       final ResultHandler resultHandler = handler;
       if (resultHandler != null && !cancelled) {
           // The flag is checked again on the handler thread, so a cancel made there before delivery wins.
           resultHandler.post(new Runnable() {
               @Override
               public void run() {
                   if (!cancelled) {
                       resultHandler.onBitmap(bitmap);
                   }
               }
           });
       }
   }

   public static class ResultHandler extends Handler {
        @Override
       public void handleMessage(Message msg) {
           onBitmap((Bitmap)msg.obj);
       }

       public void onBitmap(Bitmap bitmap) {
       }
   }

   public abstract static class LoadCallback {
       public void onLoaded(Bitmap bitmap) {
           onDone();
       }

       public abstract void onDone();
   }
}
