/*
 * Guesses a text encoding from raw bytes: a byte order mark is checked first, otherwise the bytes
 * pass through a four-byte window that decides between ASCII, UTF-8, UTF-16 and unknown. The File
 * overload only opens and closes a stream around the stream overload, which does the work and can
 * report progress to an optional Handler. getCharset turns the resulting code into a Charset.
 */
package com.melsatia.androidlib;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class JEncodingDetector
{
  /**
   * ENCODING_ERROR means unreadable or too short input; ENCODING_UNKNOWN means high bytes that did
   * not form valid UTF-8.
   */
  public static final int ENCODING_UNKNOWN = 0;
  public static final int ENCODING_UTF8    = 1;
  public static final int ENCODING_ASCII   = 2;
  public static final int ENCODING_UTF8_BOM= 3;
  public static final int ENCODING_UTF16_BE= 4;
  public static final int ENCODING_UTF16_LE= 5;
  public static final int ENCODING_UTF16   = 6;
  public static final int ENCODING_ERROR   = -1;

  private JEncodingDetector() {}
  
  public static int getEncoding(File file, Handler handler)
  {
    int encoding = ENCODING_ERROR;
    
    BufferedInputStream fopen = null;
    try
    {
      fopen = new BufferedInputStream(new FileInputStream(file));
      // file.length() bounds the scan and is the denominator of the progress fraction.
      encoding =  getEncoding(fopen, file.length(), handler);
    } catch(IOException ex) { }
    
    if(fopen != null)
    try
    {
      fopen.close();
    } catch(IOException ex) { }
    
    return encoding;
    
  }

  public static int getEncoding(BufferedInputStream fopen, long file_len, Handler handler)
  { 
    int encoding = ENCODING_ERROR;
    
    try
    {
      // Four bytes is the longest UTF-8 sequence the scan checks.
      byte [] buffer = new byte[4];
      /* first try to detect BOM */
      boolean bHighBitIsUsed = false;
      boolean bInvalidUTF8   = false;
      boolean bUTF8Found     = false;
      boolean bUTF16         = false;
      // After a failed BOM check this counts bytes already held in buffer, so the next read only
      // fills the rest of the window.
      int     bomSize        = 0;
      // Bytes not yet consumed by the scan.
      long length  = file_len;
      long offset  = 0;
      long oldSendSize = length;
      
      // Progress goes out roughly every 1/250 of the file; under 250 bytes the step is 0, so any
      // consumed step may report.
      final long sendStepSize = length / 250;
      
      // Inputs of two bytes or fewer, or a short first read, end as ENCODING_ERROR.
      if(length > 2 && fopen.read(buffer, 0, 3) == 3)
      {
        if(buffer[0] == (byte)0xEF && buffer[1] == (byte)0xBB && buffer[2] == (byte)0xBF)
        {
          encoding = ENCODING_UTF8_BOM;
        }
        else
        if(buffer[0] == (byte)0xFE && buffer[1] == (byte)0xFF)
        {
          encoding = ENCODING_UTF16_BE;
        }
        else
        if(buffer[0] == (byte)0xFF && buffer[1] == (byte)0xFE)
        {
          encoding = ENCODING_UTF16_LE;
        }
        else
          bomSize = 3;
      
        if(encoding == ENCODING_ERROR || encoding == ENCODING_UNKNOWN)
        {
          // Try to detect utf8
          while(length > bomSize && fopen.read(buffer, bomSize, buffer.length - bomSize) == buffer.length - bomSize)
          {
            bomSize = 0;
            // Each pass classifies buffer[0] and sets offset to the bytes it consumes; for C3 A9
            // 41 42, C3 matches 110xxxxx and A9 is 10xxxxxx, so offset is 2, 41 42 move to the
            // front and two new bytes are read.
            if((buffer[0] & 0x80) == 0x80)
            {
              bHighBitIsUsed = true;
              // 110xxxxx lead needing one 10xxxxxx continuation byte.
              if((buffer[0] & 0xC0) == 0xC0 && (buffer[0] & 0x20) == 0x00)
              { // 11xxxxxx + 2
                if((buffer[1] & 0x80) == 0x80 && (buffer[1] & 0x40) == 0x00)
                {
                  offset = 2;
                  bUTF8Found = true;
                }
                else
                  bInvalidUTF8 = true;
              }
              else
              if((buffer[0] & 0xE0) == 0xE0 && (buffer[0] & 0x10) == 0x00)
              { // 111xxxxx + 3
                if((buffer[1] & 0x80) == 0x80 && (buffer[1] & 0x40) == 0x00)
                {
                  if((buffer[2] & 0x80) == 0x80 && (buffer[2] & 0x40) == 0x00)
                  {
                    offset = 3;
                    bUTF8Found = true;
                  }
                  else
                    bInvalidUTF8 = true;
                }
                else
                  bInvalidUTF8 = true;
              }
              else
              if((buffer[0] & 0xF0) == 0xF0 && (buffer[0] & 0x08) == 0x00)
              { // 1111xxxx + 4
                if((buffer[1] & 0x80) == 0x80 && (buffer[1] & 0x40) == 0x00)
                {
                  if((buffer[2] & 0x80) == 0x80 && (buffer[2] & 0x40) == 0x00)
                  {
                    if((buffer[3] & 0x80) == 0x80 && (buffer[3] & 0x40) == 0x00)
                    {
                      offset = 4;
                      bUTF8Found = true;
                    }
                    else
                      bInvalidUTF8 = true;
                  }
                  else
                    bInvalidUTF8 = true;
                }
                else
                  bInvalidUTF8 = true;
              }
              else /* other high byte, skip it */
                offset = 1;
            }
            else
            if(buffer[0] == 0x00)
            {
              // A zero byte is taken as UTF-16 and ends the scan before any UTF-8 verdict.
              bUTF16 = true;
              break;
            }
            else
              offset = 1;
            
            // Invalid flags are only set inside the high-bit branch, so this stops at the first
            // bad sequence.
            if(bHighBitIsUsed && (bInvalidUTF8 || bUTF16))
              break;
            
            length -= offset;
          
            if(buffer.length > offset)
              System.arraycopy(buffer, (int)offset, buffer, 0, (int)(buffer.length - offset));
            
            // Tells the next read how many carried-over bytes to keep.
            bomSize = (int)(buffer.length - offset);
            
            if(handler != null && oldSendSize - length > sendStepSize)
            {
              oldSendSize = length;
              // Message what is 0 and obj is a Float fraction of the file consumed, between 0 and
              // 1.
              handler.sendMessage(handler.obtainMessage(0, new Float(((float)(file_len - length) / file_len))));
            }
          }

          if(bUTF16)
          {
            encoding = ENCODING_UTF16;
          }
          else
          {
            // Here is unknown or UTF8 without BOM
            if(bHighBitIsUsed) // its not ascii
            {
              // UTF-8 needs at least one valid multi-byte sequence and no invalid one; a file
              // whose only high bytes were skipped ones gives ENCODING_UNKNOWN.
              if(!bInvalidUTF8 && bUTF8Found) // seems UTF8 to be
                encoding = ENCODING_UTF8;
              else
                encoding = ENCODING_UNKNOWN;
            }
            else
              encoding = ENCODING_ASCII;
          }
        }
      }
      else
        encoding = ENCODING_ERROR;
    }
    catch(Exception ex)
    {
      // Any exception, including one from the handler, yields ENCODING_ERROR.
      encoding = ENCODING_ERROR;
    }
    
    return encoding;
  }
  

  /**
   * Returns null for ENCODING_UNKNOWN, ENCODING_ERROR and any unlisted code; ENCODING_UTF16 is
   * read as little-endian.
   */
  public static Charset getCharset(int encoding)
  {
    Charset charset = null;
    
    switch(encoding)
    {
      case JEncodingDetector.ENCODING_UNKNOWN: charset = null; break;
      case JEncodingDetector.ENCODING_UTF8   : charset = Charset.forName("UTF-8"); break;
      case JEncodingDetector.ENCODING_ASCII  : charset = Charset.forName("US-ASCII"); break;
      case JEncodingDetector.ENCODING_UTF8_BOM: charset = Charset.forName("UTF-8"); break;
      case JEncodingDetector.ENCODING_UTF16_BE: charset = Charset.forName("UTF-16BE"); break;
      case JEncodingDetector.ENCODING_UTF16_LE: charset = Charset.forName("UTF-16LE"); break;
      case JEncodingDetector.ENCODING_UTF16: charset = Charset.forName("UTF-16LE"); break;
    }
    
    return charset;
  }
}
