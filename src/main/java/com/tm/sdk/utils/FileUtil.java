/*
 * Gathers file and process helpers that share no state, each opening and closing its own streams.
 * They cover clearing a file, gzip-compressing data into memory, and rotating a crash-log path
 * through six numbered slots. They also compare a persisted hook-state file with the current
 * native version and list third-party packages through the pm shell command. The gzip helpers
 * close the input stream they are given.
 */
package com.tm.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tm.sdk.proxy.Agent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.zip.GZIPOutputStream;

public class FileUtil
{
  private static final String TAG = "FileUtil";

  /**
   * Returns true when the file ends up empty or absent, and a missing file counts as success. An
   * empty path, or any exception while opening or resizing, returns false. Failures on close are
   * only logged.
   */
  public static boolean truncate(String filePath)
  {
    boolean ret = false;
    if (TextUtils.isEmpty(filePath))
    {
      MatoLog.e("FileUtil", "File path is empty");
      return ret;
    }

    File file = new File(filePath);
    if (!(file.exists()))
    {
      MatoLog.d("FileUtil", filePath + " not exist");
      return true;
    }

    RandomAccessFile raf = null;
    try
    {
      raf = new RandomAccessFile(filePath, "rw");
      raf.setLength(0L);
      boolean bool1 = true;
      return bool1;
    }
    catch (Exception e)
    {
      MatoLog.e("FileUtil", "Catch exception when clear file : " + e.getMessage());
      e.printStackTrace();
    }
    finally
    {
      if (raf != null)
        try
        {
          raf.close();
        }
        catch (IOException e)
        {
          MatoLog.e("FileUtil", "Catch exception when close file : " + e.getMessage());
          e.printStackTrace();
        }
    }

    return ret;
  }

  public static byte[] gzip(byte[] data)
    throws IOException
  {
    return gzip(new ByteArrayInputStream(data));
  }

  public static byte[] gzip(File data)
    throws IllegalArgumentException, IOException
  {
    if (data == null)
      throw new IllegalArgumentException("file is null");
    FileInputStream is = new FileInputStream(data);
    // An empty file yields null rather than a compressed empty stream. The stream is closed here
    // because gzip(InputStream), which would close it, is not reached.
    if (is.available() == 0)
    {
      is.close();
      return null;
    }
    return gzip(is);
  }

  /**
   * Copies the stream in 1 KB chunks into a GZIP stream backed by memory, then closes the caller's
   * stream.
   */
  public static byte[] gzip(InputStream is)
    throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    GZIPOutputStream gos = new GZIPOutputStream(baos);

    byte[] buffer = new byte[1024];

    int n = 0;
    while ((n = is.read(buffer)) != -1)
    {
      gos.write(buffer, 0, n);
    }

    gos.flush();
    is.close();
    // Closing the GZIP stream writes its trailer, which is why the bytes are taken from baos only
    // after this call.
    gos.close();
    if (baos.size() == 0)
      return null;
    return baos.toByteArray();
  }


  /**
   * Six slots numbered 0 to 5 share one directory and name pattern. Example: slots 0, 1 and 3
   * exist and 2 is missing, so slot 3 is deleted and slot 2's path is returned. If slot 5 is the
   * first missing slot, slot 0 is deleted instead.
   */
  public static String checkCrashFiles(Context context) {
    int[] crash_files=new int[]{-1,-1,-1,-1,-1,-1};
    for (int i = 0; i < crash_files.length; i++) {
      String crashtmpName = context.getFilesDir().toString() + "/1548838543" + i + "crash.log";
      File tmp = new File(crashtmpName);
      if (tmp != null && tmp.exists()) {
        crash_files[i] = 1;
      }else{
        crash_files[i] = 0;
      }
    }
    for (int i=0;i<crash_files.length;i++){
      if (crash_files[i] == 0) {
        // the slot after the free one (wrapping to the first) is deleted so a free slot stays ahead
        int next = i + 1;
        if (next > (crash_files.length-1)){
          next = 0;
        }
        if (crash_files[next] == 1) {
          File file = new File(context.getFilesDir().toString() + "/1548838543" + next + "crash.log");
          if (file != null && file.exists())
            file.delete();
        }
        String crashName=context.getFilesDir().toString() + "/1548838543" + i + "crash.log";
        return crashName;
      }
    }

    // Reached only when all six slots exist; this path is the same as slot 0's, which is then
    // reused.
    return context.getFilesDir().toString() + "/15488385430crash.log";
  }

  /**
   * Synchronized on the FileUtil class. Returns true only when the file named sdkVersion +
   * status.tmp holds exactly two space-separated tokens, the current native version starts with
   * the first token, and the second token is 2. For example, content "abc 2" with native version
   * "abc-x" gives true. Any other content returns false and deletes the file when is_deleteFile is
   * set. A missing or unreadable file returns false through the catch.
   */
  public synchronized static boolean checkHookStateFile(Context context, String sdkVersion,boolean is_deleteFile)
  {
    FileInputStream in = null;
    try
    {

      in = context.openFileInput(sdkVersion + "status.tmp");

      // Sizes the buffer from available() and relies on a single read to fill it.
      byte[] buffer = new byte[in.available()];
      in.read(buffer);
      String result = new String(buffer, "utf-8");

      String[] sdkversionArr = result.split(" ");

      String currentModel = Agent.getNdkVersion();

      Log.e("MATO", "Kooh Crash Last Time, sdkVersion("+currentModel+")");

      if (!(sdkversionArr == null || sdkversionArr.length != 2 || currentModel.indexOf(sdkversionArr[0]) != 0 || !(sdkversionArr[1].equals("2"))))//ndk版本号匹配且状态为2，保留hook状态
      {
        in.close();
        return true;
      }
      if (is_deleteFile)
      {
        in.close();
        Log.e("MATO", "delete Kooh Crash file..");
        context.deleteFile(sdkVersion + "status.tmp");
        return false;
      } else
      {
        in.close();
        return false;
      }

    } catch (Exception e)     {
    }
    finally
    {
      // Runs after the explicit closes above; closing a FileInputStream a second time has no
      // effect.
      if (in != null)
        try
        {
          in.close();
        }
        catch (IOException e)
        {
        }
    }

    return false;
  }

  /**
   * Runs pm list packages -3 and returns one entry per line, keeping the text after the first
   * colon, so package:com.example.app becomes com.example.app. The output is read fully before
   * waitFor so the child is not stalled on a full pipe. A nonzero exit is only printed, and null
   * is returned on IOException or interruption.
   */
  public static String execCommand()
  {
    Runtime runtime = Runtime.getRuntime();
    String result = null;
    StringBuffer sb = null ;
    Process proc = null;
    BufferedReader in = null;
    try {
      proc = runtime.exec("pm list packages -3");
      in = new BufferedReader(
              new InputStreamReader(proc.getInputStream()));
      String line = null;
      sb = new StringBuffer();
      while ((line = in.readLine()) != null) {
        if (line.indexOf(":") != 0) {
          line = line.split(":")[1];
        }
        sb.append(line + "\n");
      }
      if (proc.waitFor() != 0) {
        System.err.println("exit value = " + proc.exitValue());
      }
      result = sb.toString();

    }catch (InterruptedException e) {
      e.printStackTrace();

    }catch(IOException e){
      e.printStackTrace();

    }finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (proc != null) {
        // Destroys the process on every path, including after exceptions.
        proc.destroy();
      }
    }
    return result;
  }
}
