package com.melsatia.audioplayer;

import android.content.Context;

import com.melsatia.androidlib.JPathHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*!
 * Class for holding content of m3u files. It can be load and save from and to
 * file.
 * 
 */
public final class JM3u {

    /**
     * Limits how deep playlists that include other playlists may nest, which also stops a playlist
     * that includes itself.
     */
    private static final int    MAX_NESTEDLOADS    = 18;
    private static final char   COMMENT_SIGN       = '#';
    private static final String M3U_FILEEXTENSION  = "m3u";

    private int                 m_nestedLoadCounter= 0;
    private ArrayList<String>   m_fileList         = null;

    public JM3u() {
        m_fileList = new ArrayList<String>();
    }

    /*!
     * Load a list of files from a file.
     * 
     * @param file
     *            is the file to read the file list from.
     * @param encoding
     *            is the encoding of the
     *            file. If 'encoding' is 'null' the default utf8 encoding is
     *            used.
     * @throws TooDeepNestedPlayList when nested playlists are too deep
     * @return true if successfull
     */
    public boolean loadFromFile(final File file , final Charset encoding) throws TooDeepNestedPlayList {
        // Resets the depth count so that each top-level load starts from zero.
        m_nestedLoadCounter= 0;
        return loadFromFile(file , encoding , true);
    }

    /*!
     * Load a list of files from a file.
     * 
     * @param file
     *            is the file to read the file list from.
     * @param encoding
     *            is the encoding of the
     *            file. If 'encoding' is 'null' the default utf8 encoding is
     *            used.
     * @throws TooDeepNestedPlayList
     * @return true if successfull
     */
    private boolean loadFromFile(final File file , final Charset encoding , boolean bClearList) throws TooDeepNestedPlayList {
        boolean bRet = false;
        // The counter is raised on entry and lowered by the caller after a nested load returns, so
        // it always holds the current nesting depth.
        if (m_nestedLoadCounter++ >= MAX_NESTEDLOADS) {
            throw new TooDeepNestedPlayList();
        }

        BufferedReader inStream = null;
        try {

            try {
                // An unopenable file leaves inStream null, so the method returns false without
                // clearing the list.
                inStream = new BufferedReader(new InputStreamReader(new FileInputStream(file) , (encoding != null) ? encoding : Charset.forName("utf8")));
            }
            catch (Exception e) {
            }

            if (inStream != null) {
                // Nested loads pass false, so their entries are appended to those already
                // collected.
                if (bClearList) m_fileList.clear();

                Pattern urlPattern = Pattern.compile("^[a-zA-Z]{3,9}://.*");

                String content;
                while ((content = inStream.readLine()) != null) {
                    // A byte order mark that the decoder keeps would make the first line an entry
                    if (content.startsWith("\uFEFF")) content = content.substring(1);
                    content = content.trim();
                    if (content.length() > 0 && content.charAt(0) != COMMENT_SIGN) {
                        // It's a file name not a comment
                    	// If a complete path isn't specified, assume that the file resides in the same directory as the m3u
                        Matcher m = urlPattern.matcher(content);
                        boolean bIsPathAbsolute = m.matches();  // URLs are taken as they are

                        if (!bIsPathAbsolute) {
                            // Relative entries are resolved against the folder of the playlist
                            // being read, not the top-level one.
                            content = JRelPathHelper.getAbsolutPath(file , content);
                        }

                        String extension = JPathHelper.getFileExtension(content);
                        if (extension.equalsIgnoreCase(M3U_FILEEXTENSION)) {
                            // the line is another m3u playlist
                            // load this list and add the entries to the existing list
                            // nested playlists are supported
                            bRet = loadFromFile(new File(content) , encoding , false);
                            m_nestedLoadCounter--;
                        }
                        else {
                            m_fileList.add(content);
                        }
                    }
                }

                bRet = true;
            }
        }
        catch (IOException e) {
        }
        finally {
            try {
                if (inStream != null) inStream.close();
            }
            catch (IOException e2) {
            }
        }

        return bRet;
    }

    /*!
     * Return the number of elements in the list.
     * 
     * @return Number of elements.
     */
    public int getNumberOfEntries() {
        return m_fileList.size();
    }

    /*!
     * Return the filename of the element at the specified index in the list.
     * 
     * @param index
     *            Index in the list, where the element should be retrieved from.
     * @return Filename at the specified index or 'null' in error case.
     */
    public String getEntry(int index) {
        String ret = null;
        if (index >= 0 && index < m_fileList.size()) {
            ret = m_fileList.get(index);
        }
        return ret;
    }

    /*!
     * Returns the reference to the array list.
     * 
     * @return reference to the array list.
     */
    public ArrayList<String> getArrayList() {
        return m_fileList;
    }

    /*!
     * Add elements to the list.
     * 
     * @param add
     *            Array list with the filenames to add.
     */
    public void addEntries(ArrayList<String> add) {
        m_fileList.addAll(add);
    }

    /*!
     * Add one element to the list.
     * 
     * @param filename
     *            Filename to be added.
     */
    public void addEntry(String filename) {
        m_fileList.add(filename);
    }

    /*!
     * Save the file list to the specified {@code file}.
     * 
     * @param context
     * 			is the context used for the header comment.
     * @param file
     *            The file in which the fileslist should be stored.
     * @param bUseRelPath
     *            true if the paths should be stored relative, otherway absolute
     *            will be used.
     * @return true if successfull.
     */
    public boolean saveToFile(Context context, final File file , boolean bUseRelPath) throws UnsupportedEncodingException {
        boolean bRet = false;
        BufferedWriter outStream = null;

        try {
            outStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            
            // CRLF line endings are written whatever the platform.
            String newLine = "\r\n";
            Date actualDate = new Date();
            
            // A failure while building the header, for example a missing package info, only skips
            // the header; the entries are still written.
            try {
	            DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	            DateFormat mediumTimeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	            outStream.write(String.format (context.getString(R.string.m3u_comment) , COMMENT_SIGN ,
	            														context.getString(R.string.app_name) ,
	            														context.getPackageManager().getPackageInfo(context.getPackageName() , 0).versionName ,
	            														mediumDateFormat.format(actualDate) ,
	            														mediumTimeFormat.format(actualDate) ,
	            														newLine));
	            outStream.write(newLine);
            }
            catch (Exception e) {
            }

            for (String elem : m_fileList) {
                if (bUseRelPath) {
                    // Paths are made relative to the playlist file itself, the counterpart of the
                    // resolving done in loadFromFile.
                    elem = JRelPathHelper.getRelativePath(file , elem);
                }
                outStream.write(elem + newLine);
            }
            bRet = true;
        }
        catch (IOException e) {
        }
        finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            }
            catch (IOException e2) {
            }
        }

        return bRet;
    }
}
