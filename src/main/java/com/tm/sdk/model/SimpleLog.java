/*
 * Keeps one text file at logPath/logName that callers append to and later read back whole, passed
 * through FileUtil.gzip. The constructor runs init, which builds the path, creates the directory
 * and drops the cached read. dumpToFile appends until the file passes maxFileSize. getData can
 * keep its result in tmpFileData until clearTempFileData or init is called. isEmpty answers from
 * that cache or from the file length compared with minFileSize.
 */
package com.tm.sdk.model;

import android.text.TextUtils;

import com.tm.sdk.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class SimpleLog {
	private String sFilePath;
    private String fileName;
    
    /**
     * Append cap in bytes, 256 * 1024 = 262144. It is checked before each write, so one write can
     * carry the file past it: at 262000 bytes a 1000-byte entry still lands, giving 263000, and
     * later calls are skipped.
     */
    private long maxFileSize = 256 * 1024;
    
    /**
     * isEmpty treats the file as empty unless its length is strictly greater than this. With
     * minFileSize 100, a 100-byte file is empty and a 101-byte file is not; the default 0 counts
     * any byte.
     */
    private long minFileSize = 0;
    
    /**
     * Null means not loaded, but it also stays null when the file is missing or empty, because
     * getFileData returns null then, so getData(true) re-reads the disk on each such call.
     */
    private byte[] tmpFileData;
    
    public SimpleLog(String logPath, String logName){
        this.fileName = logName;
        
    	init(logPath, logName);
    }
    
    public String getFileName(){
    	return fileName;
    }

	public String getSFilePath() {
		return sFilePath;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void setMinFileSize(long minFileSize) {
		this.minFileSize = minFileSize;
	}

	public void init(String logPath, String logName){
		clearTempFileData();
		
    	// The path is set before the directory check. Only an exception from mkdirs clears it to
    	// empty, which makes dumpToFile and deleteFile do nothing, getData return null and isEmpty
    	// return true; a false return from mkdirs leaves it set.
    	sFilePath = logPath + File.separator + logName;
    	
    	File filePath = new File(logPath);
        if (!filePath.exists()) {
            try {
            	filePath.mkdirs();
            } catch (Exception e) {
            	sFilePath = "";
            } 
        }
    }
        
    public void dumpToFile(String log){
    	if(!TextUtils.isEmpty(sFilePath)){
     		FileOutputStream os = null;
        	try {
				File recordFile = new File(sFilePath);
	      		  
				 if (!recordFile.exists()) {
					 recordFile.createNewFile();
				 }
				 
				 if(recordFile.length() > maxFileSize){
					 return;
				 }

				   // FileOutputStream（true） 加上true参数是追加方式写入文件
				 os = new FileOutputStream(recordFile, true);
				 // Uses the platform default charset and adds no separator, so callers supply
				 // their own newline; getFileData splits on line breaks when reading back.
				 os.write(log.getBytes());

    		} catch (Exception e) {
       		} finally {
       			try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
    			
    		}
        }
    }
    
    /**
     * Reads as UTF-8 line by line and re-adds "\n" after each line, so "\r\n" becomes "\n" and a
     * last line without a break gains one. Returns null for an empty path, a missing or empty
     * file, or any exception.
     */
    private byte[] getFileData(String filePath){
    	byte result[] = null;
    	if(!TextUtils.isEmpty(filePath)){
            StringBuffer mstringBuffer = null;  
            FileInputStream inputStream = null;
            BufferedReader reader = null;
            try {  
                File file = new File(filePath);  
                if (file.exists()) {  
                    mstringBuffer = new StringBuffer();  
                    inputStream = new FileInputStream(file); 
                	reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

 					String line;
 					// 分行读取
 					while ((line = reader.readLine()) != null) {
 						mstringBuffer.append(line + "\n");    
 					}

 					if(mstringBuffer.length() != 0){
 						result = FileUtil.gzip(mstringBuffer.toString().getBytes());
 					}
                } 
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
			    try {
	                if (reader != null) {
	                	reader.close();
	                }
	                if (inputStream != null) {
	                	inputStream.close();
	                }
	            } catch (Exception e2) {
	            	e2.printStackTrace();
	            }
			}
        }
    	
    	return result;
    }
    
   
    public void clearTempFileData(){
    	tmpFileData = null;
    }
    
    public byte[] getData(boolean useCache){
    	if(useCache){
    		if(tmpFileData == null){
   			 	tmpFileData = getFileData(sFilePath);
    		}
    		
    		return tmpFileData;
    	} else {
    		return getFileData(sFilePath);
    	}
    }
   
    /**
     * tmpFileData is not cleared here, so getData(true) keeps returning the old bytes until
     * clearTempFileData is called.
     */
    public void deleteFile(){
    	if(!TextUtils.isEmpty(sFilePath)){
 		  try {   
    	        File file = new File(sFilePath);  
    	        if (file.exists()) {  
    	        	file.delete();  
    	        }   
    	    } catch (Exception e) { 
    	   }
    	}
    }
    
    public boolean isEmpty(boolean useCache){
    	boolean result = true;
    	if(!TextUtils.isEmpty(sFilePath)){
    		try {
    			if(useCache && tmpFileData != null && tmpFileData.length > 0){
    				result = false;
    			} else {
        			File file = new File(sFilePath);
               		if(file.exists() && file.length() > minFileSize){
               			result = false;
               		}
    			}
    		} catch (Exception e){
    			e.printStackTrace();
     		}
    	}
    	
    	return result;
    }

}
