/*
 * Static helpers that copy a file, read a whole file into memory and write a byte array out,
 * reporting failure through a false or null result instead of an exception. Streams opened are
 * closed after the try whether or not it failed.
 */
package com.melsatia.androidlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class JFileHelper
{
  private JFileHelper() {}
  
  public static boolean copyFile(String source, String target, int maxBuffSize)
  {
    boolean bResult = false;
    // Null, empty or identical paths return false without touching the disk.
    if(source != null && source.length() > 0 &&
       target != null && target.length() > 0 &&
       !source.equals(target))
    {
      // we have sth to do
      bResult = true;
      InputStream in  = null;
      OutputStream out = null;
      try
      {
        // open the files for reading
        in = new FileInputStream(new File(source));
        
        // check the outfile folder
        String sTemp = JPathHelper.getFolder(target);
        File fFolder = new File(sTemp);
        
        // Creates missing parent folders of the target, which setDataInFile does not do.
        if(!fFolder.exists())
          fFolder.mkdirs();
        
        out = new FileOutputStream(new File(target));
  
        // Transfer bytes from in to out
        byte[] buf = new byte[maxBuffSize];
        int len;
        while ((len = in.read(buf)) > 0)
        {
          out.write(buf, 0, len);
        }
        
      }catch(Exception ex) { bResult = false; }
      
      // close the files
      if(out != null) try{ out.close();  }catch(Exception ex) { }
      if(in != null)  try{ in.close();  }catch(Exception ex) { }
    }
    return bResult;
  }
  
  public static byte [] getDataFromFile(String file, int maxBuffSize)
  {
    byte [] buffer = null;
    InputStream in = null;
    
    if(file != null && file.length() > 0)
    {
      try
      {
        File ffile = new File(file);
        // The whole file is allocated up front; a missing file has length 0 and then fails on
        // open, returning null.
        buffer = new byte[(int)ffile.length()];
        in = new FileInputStream(ffile);
        
        int len = buffer.length;
        int offset = 0;
        
        while(len > 0)
        {
          // Reads at most maxBuffSize per call; a read of 0 or -1 before the buffer is full
          // discards the data and yields null.
          final int read = in.read(buffer, offset, Math.min(len, maxBuffSize));
          
          if(read > 0)
          {
            offset += read;
            len -= read;
          }
          else
          {
            buffer = null;
            break;
          }
        }
        
      }
      catch(Exception ex)
      {
        buffer = null;
      }
      
      if(in != null)
        try{in.close();}catch(Exception ex){}
    }
    return buffer;
  }
  
  public static boolean setDataInFile(String file, byte [] buffer)
  {
    boolean bResult = false;
    OutputStream fout = null;
    
    if(file != null && file.length() > 0)
    {
      try
      {
        File ffile = new File(file);
        // Opening replaces existing content; a null buffer throws inside the try and returns
        // false.
        fout = new FileOutputStream(ffile);
        
        fout.write(buffer);
        bResult = true;
      }
      catch(Exception ex)
      {
        bResult = false;
      }
      
      if(fout != null)
        try{fout.close();}catch(Exception ex){}
    }
    return bResult;
  }
}
