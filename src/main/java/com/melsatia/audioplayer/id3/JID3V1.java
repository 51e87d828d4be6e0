/*
 * Reads, detects and writes an ID3v1-style tag, a 128-byte block at the very end of a file that
 * begins with the marker "TAG". readFromFile parses that block into the fields, and the setters
 * clamp or cut values to the widths of the fixed layout. writeToFile packs the fields back into
 * the same layout and uses hasTag to decide whether to overwrite an existing block or append a new
 * one. The instance holds mutable state shared by these calls, and writeToFile needs the title,
 * artist, album and comment set first, either by setters or by a successful read. getGenreString
 * maps a genre number to text from a fixed 256-entry table.
 */
package com.melsatia.audioplayer.id3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * Keeps one tag's fields in memory and touches the file only inside readFromFile, hasTag and
 * writeToFile, each of which opens and closes the file itself.
 */
public final class JID3V1 {

    /**
     * Compared against the first three bytes of the trailing block, which are decoded with the
     * platform default charset rather than m_encoding, and written back with the default charset
     * too.
     */
    private static final String TAG = "TAG";
    /**
     * Sets both the tag position (file length minus 128) and the size of every read and write
     * buffer.
     */
    private static final int DATA_SIZE = 128;

    /**
     * The four String fields stay null until a setter or readFromFile assigns them; m_track starts
     * at 0 by Java default.
     */
    private String m_artist;
    private String m_title;
    private String m_album;
    private short m_track;
    private short m_year = 0;
    private short m_genre = 0;
    private String m_comment;
    /**
     * Applies only to title, artist, album and comment; the marker and the year are always
     * converted with the platform default charset.
     */
    private String m_encoding = "ISO-8859-1";

    /**
     * Indexed directly by the genre byte, so each value 0..255 has an entry. Each entry starts
     * with a six-character "NNN - " prefix that getGenreString can strip.
     */
    private static final String[] GENRE_ARRAY = {
            "000 - Blues",
            "001 - Classic Rock",
            "002 - Country",
            "003 - Dance",
            "004 - Disco",
            "005 - Funk",
            "006 - Grunge",
            "007 - Hip-Hop",
            "008 - Jazz",
            "009 - Metal",
            "010 - New Age",
            "011 - Oldies",
            "012 - Other",
            "013 - Pop",
            "014 - R&B",
            "015 - Rap",
            "016 - Reggae",
            "017 - Rock",
            "018 - Techno",
            "019 - Industrial",
            "020 - Alternative",
            "021 - Ska",
            "022 - Death Metal",
            "023 - Pranks",
            "024 - Soundtrack",
            "025 - Euro-Techno",
            "026 - Ambient",
            "027 - Trip-Hop",
            "028 - Vocal",
            "029 - Jazz+Funk",
            "030 - Fusion",
            "031 - Trance",
            "032 - Classical",
            "033 - Instrumental",
            "034 - Acid",
            "035 - House",
            "036 - Game",
            "037 - Sound Clip",
            "038 - Gospel",
            "039 - Noise",
            "040 - Alternative Rock",
            "041 - Bass",
            "042 - Soul",
            "043 - Punk",
            "044 - Space",
            "045 - Meditative",
            "046 - Instrumental Pop",
            "047 - Instrumental Rock",
            "048 - Ethnic",
            "049 - Gothic",
            "050 - Darkwave",
            "051 - Techno-Industrial",
            "052 - Electronic",
            "053 - Pop-Folk",
            "054 - Eurodance",
            "055 - Dream",
            "056 - Southern Rock",
            "057 - Comedy",
            "058 - Cult",
            "059 - Gangsta",
            "060 - Top 40",
            "061 - Christian Rap",
            "062 - Pop/Funk",
            "063 - Jungle",
            "064 - Native US",
            "065 - Cabaret",
            "066 - New Wave",
            "067 - Psychadelic",
            "068 - Rave",
            "069 - Showtunes",
            "070 - Trailer",
            "071 - Lo-Fi",
            "072 - Tribal",
            "073 - Acid Punk",
            "074 - Acid Jazz",
            "075 - Polka",
            "076 - Retro",
            "077 - Musical",
            "078 - Rock & Roll",
            "079 - Hard Rock",
            "080 - Folk",
            "081 - Folk-Rock",
            "082 - National Folk",
            "083 - Swing",
            "084 - Fast Fusion",
            "085 - Bebob",
            "086 - Latin",
            "087 - Revival",
            "088 - Celtic",
            "089 - Bluegrass",
            "090 - Avantgarde",
            "091 - Gothic Rock",
            "092 - Progressive Rock",
            "093 - Psychedelic Rock",
            "094 - Symphonic Rock",
            "095 - Slow Rock",
            "096 - Big Band",
            "097 - Chorus",
            "098 - Easy Listening",
            "099 - Acoustic",
            "100 - Humour",
            "101 - Speech",
            "102 - Chanson",
            "103 - Opera",
            "104 - Chamber Music",
            "105 - Sonata",
            "106 - Symphony",
            "107 - Booty Bass",
            "108 - Primus",
            "109 - Porn Groove",
            "110 - Satire",
            "111 - Slow Jam",
            "112 - Club",
            "113 - Tango",
            "114 - Samba",
            "115 - Folklore",
            "116 - Ballad",
            "117 - Power Ballad",
            "118 - Rhytmic Soul",
            "119 - Freestyle",
            "120 - Duet",
            "121 - Punk Rock",
            "122 - Drum Solo",
            "123 - Acapella",
            "124 - Euro-House",
            "125 - Dance Hall",
            "126 - Goa",
            "127 - Drum & Bass",
            "128 - Club-House",
            "129 - Hardcore",
            "130 - Terror",
            "131 - Indie",
            "132 - BritPop",
            "133 - Negerpunk",
            "134 - Polsk Punk",
            "135 - Beat",
            "136 - Christian Gangsta Rap",
            "137 - Heavy Metal",
            "138 - Black Metal",
            "139 - Crossover",
            "140 - Contemporary Christian",
            "141 - Christian Rock",
            "142 - Merengue",
            "143 - Salsa",
            "144 - Trash Metal",
            "145 - Anime",
            "146 - Jpop",
            "147 - Synthpop",
            "148 - ???",
            "149 - ???",
            "150 - ???",
            "151 - ???",
            "152 - ???",
            "153 - ???",
            "154 - ???",
            "155 - ???",
            "156 - ???",
            "157 - ???",
            "158 - ???",
            "159 - ???",
            "160 - ???",
            "161 - ???",
            "162 - ???",
            "163 - ???",
            "164 - ???",
            "165 - ???",
            "166 - ???",
            "167 - ???",
            "168 - ???",
            "169 - ???",
            "170 - ???",
            "171 - ???",
            "172 - ???",
            "173 - ???",
            "174 - ???",
            "175 - ???",
            "176 - ???",
            "177 - ???",
            "178 - ???",
            "179 - ???",
            "180 - ???",
            "181 - ???",
            "182 - ???",
            "183 - ???",
            "184 - ???",
            "185 - ???",
            "186 - ???",
            "187 - ???",
            "188 - ???",
            "189 - ???",
            "190 - ???",
            "191 - ???",
            "192 - ???",
            "193 - ???",
            "194 - ???",
            "195 - ???",
            "196 - ???",
            "197 - ???",
            "198 - ???",
            "199 - ???",
            "200 - ???",
            "201 - ???",
            "202 - ???",
            "203 - ???",
            "204 - ???",
            "205 - ???",
            "206 - ???",
            "207 - ???",
            "208 - ???",
            "209 - ???",
            "210 - ???",
            "211 - ???",
            "212 - ???",
            "213 - ???",
            "214 - ???",
            "215 - ???",
            "216 - ???",
            "217 - ???",
            "218 - ???",
            "219 - ???",
            "220 - ???",
            "221 - ???",
            "222 - ???",
            "223 - ???",
            "224 - ???",
            "225 - ???",
            "226 - ???",
            "227 - ???",
            "228 - ???",
            "229 - ???",
            "230 - ???",
            "231 - ???",
            "232 - ???",
            "233 - ???",
            "234 - ???",
            "235 - ???",
            "236 - ???",
            "237 - ???",
            "238 - ???",
            "239 - ???",
            "240 - ???",
            "241 - ???",
            "242 - ???",
            "243 - ???",
            "244 - ???",
            "245 - ???",
            "246 - ???",
            "247 - ???",
            "248 - ???",
            "249 - ???",
            "250 - ???",
            "251 - ???",
            "252 - ???",
            "253 - ???",
            "254 - ???",
            "255 - ???"
    };

    /**
     * Takes effect on the next read or write. An unknown charset name is accepted here and only
     * fails later, as UnsupportedEncodingException from readFromFile or writeToFile.
     */
    public void    setEncoding( String query )              { m_encoding = query;                                      }
    public String  getEncoding()                            { return m_encoding;                                       }

    public String  getArtist()                              { return m_artist;                                         }
    /**
     * Cuts to 30 chars, not bytes; writeToFile cuts the encoded bytes to 30 again. A null argument
     * throws NullPointerException from length().
     */
    public void    setArtist( String query )
    {
        if ( query.length() <= 30 )
            m_artist = query;
        else
            m_artist = query.substring( 0, 30 );
    }

    public String  getTitle()                               { return m_title;                                          }
    /**
     * Same 30-char rule as setArtist, applied to the title.
     */
    public void    setTitle( String query )
    {
        if ( query.length() <= 30 )
            m_title = query;
        else
            m_title = query.substring( 0, 30 );
    }

    public String  getAlbum()                               { return m_album;                                          }

    /**
     * Same 30-char rule as setArtist, applied to the album.
     */
    public void    setAlbum( String query )
    {
        if ( query.length() <= 30 )
            m_album = query;
        else
            m_album = query.substring( 0, 30 );
    }

    public short   getTrack()                               { return m_track;                                          }

    /**
     * Clamps into one unsigned byte, for example setTrack(300) gives 255 and setTrack(-5) gives 0,
     * so the byte cast in writeToFile never wraps.
     */
    public void    setTrack( short query )
    {
        if ( query < 0 )
            m_track = 0;
        else if ( query > 255 )
            m_track = 255;
        else
            m_track = query;
    }

    public short   getYear()                                { return m_year;                                           }

    /**
     * Clamps to four digits, for example setYear(0) gives 1000. readFromFile assigns m_year
     * directly and can still leave it at 0.
     */
    public void    setYear( short query )
    {
        if ( query < 1000 )
            m_year = 1000;
        else if ( query > 9999 )
            m_year = 9999;
        else
            m_year = query;
    }

    public short   getGenre()                               { return m_genre;                                          }

    /**
     * Both out-of-range sides map to 255, not 0: setGenre(-1) and setGenre(300) both give 255,
     * which the table lists as "255 - ???".
     */
    public void    setGenre( short query )
    {
        if ( query < 0 )
            m_genre = 255;
        else if ( query > 255 )
            m_genre = 255;
        else
            m_genre = query;
    }

    public String  getComment()                             { return m_comment;                                        }

    /**
     * Limit is 28 rather than 30 because the comment field is 28 bytes, followed by the separator
     * byte and the track byte.
     */
    public void    setComment( String query )
    {
        if ( query.length() <= 28 )
            m_comment = query;
        else
            m_comment = query.substring( 0, 28 );
    }

    /**
     * Returns true and replaces every field when the trailing block starts with the marker. It
     * returns false and leaves the fields untouched when the file is too short or the marker is
     * absent.
     */
    public boolean readFromFile( File file ) throws FileNotFoundException, IOException, UnsupportedEncodingException
    {
        boolean bTagFound = false;
        FileInputStream fis = null;
        long tagPos;

        try
        {
            tagPos = file.length();
            // A missing file has length 0 and lands here, returning false instead of throwing. A
            // file of exactly 128 bytes also counts as untagged, even if it starts with "TAG".
            if ( tagPos <= DATA_SIZE )
            {
                return false;
            }
            tagPos -= DATA_SIZE;

            fis = new FileInputStream( file );
            // For a 5000-byte file tagPos is 4872, so the buffer receives bytes 4872..4999. The
            // return values of skip and read are not checked.
            fis.skip( tagPos );

            byte[] arRead = new byte[ DATA_SIZE ];

            fis.read( arRead );
            if ( new String( arRead, 0, 3 ).equals( TAG ) )
            {
                // Block layout traced by nPos: title bytes 3..32, artist 33..62, album 63..92,
                // year 93..96, comment 97..124, byte 125 skipped, track 126, genre 127.
                int nPos = 3;
                int nLen = 0;
                // i counts down the remaining field width, so the scan stops at the first zero
                // byte or at the width. For example "Abc" followed by zero gives nLen 3, and a
                // field with no zero gives 30.
                int i = 30;
                while ( i-- != 0 && arRead[ nPos + nLen ] != 0 ) ++nLen;
                m_title     = new String( arRead, nPos, nLen, m_encoding );
                nPos += 30;

                nLen = 0;
                i = 30;
                while ( i-- != 0 && arRead[ nPos + nLen ] != 0 ) ++nLen;
                m_artist    = new String( arRead, nPos, nLen, m_encoding );
                nPos += 30;

                nLen = 0;
                i = 30;
                while ( i-- != 0 && arRead[ nPos + nLen ] != 0 ) ++nLen;
                m_album     = new String( arRead, nPos, nLen, m_encoding );
                nPos += 30;

                nLen = 0;
                i = 4;
                while ( i-- != 0 && arRead[ nPos + nLen ] != 0 ) ++nLen;
                // A year field whose first byte is zero, or that is no number, becomes 0.
                try
                {
                    if ( nLen > 0 )
                        m_year = new Short( new String( arRead, nPos, nLen ) );
                    else
                        m_year = 0;
                }
                catch ( NumberFormatException nfe )
                {
                    m_year = 0;
                }
                nPos += 4;

                nLen = 0;
                i = 28;
                while ( i-- != 0 && arRead[ nPos + nLen ] != 0 ) ++nLen;
                m_comment   = new String( arRead, nPos, nLen, m_encoding );
                // Advancing 29 instead of 28 steps over byte 125, so nPos reaches 126 for the
                // track byte.
                nPos += 29;

                nLen = 0;
                i = 1;
                while ( i-- != 0 && arRead[ nPos + nLen ] != 0 ) ++nLen;
                // The track byte is unsigned, 0..255 as setTrack allows. The nLen scan above does
                // not affect this value.
                m_track     = ( short ) ( arRead[ nPos ] & 0xff );
                ++nPos;

                // now this is so painful but since the java does not
                // have a primitive unsigned byte type we have to use a more
                // ugly way.
                int lowBits = arRead[ nPos ] & 0x7f;
                int highBit = ( ( arRead[ nPos ] & 0x80 ) == 0x0080 ) ? 0x80 : 0;
                // lowBits plus highBit equals the byte read as unsigned. For example 0x8C gives
                // 0x0C + 0x80 = 140 and 0xFF gives 255, so m_genre is always 0..255 after a read.
                m_genre  = ( short ) ( lowBits + highBit );

                // Set only after every field has been parsed, so a true result means all fields
                // came from this file.
                bTagFound = true;
            }
        }
        catch ( FileNotFoundException fnfe )
        {
            // These catches rethrow unchanged. FileNotFoundException and
            // UnsupportedEncodingException are subclasses of IOException, so their catches must
            // come before its catch for the code to compile.
            throw fnfe;
        }
        catch ( UnsupportedEncodingException uee )
        {
            throw uee;
        }
        catch ( IOException iefe )
        {
            throw iefe;
        }
        finally
        {
            // fis is still null on the early return for short files. A failure while closing is
            // swallowed, so it cannot replace the result or an exception already thrown.
            if ( fis != null )
            {
                try
                {
                    fis.close();
                }
                catch ( IOException e )
                {
                }
            }
        }
        return bTagFound;
    }

    public boolean readFromFile( String f ) throws FileNotFoundException, IOException, UnsupportedEncodingException
    {
        return readFromFile( new File( f ) );
    }

    /**
     * For example (17, true) gives "017 - Rock" and (17, false) gives "Rock". Any number outside
     * 0..255 returns null.
     */
    public static String getGenreString( short no, boolean bFull )
    {
        String sRet = null;

        if ( no >= 0 && no <= 255 )
        {
            sRet = GENRE_ARRAY[ no ];

            if ( !bFull )
            {
                // Index 6 is just past the "NNN - " prefix that every table entry carries.
                sRet = sRet.substring( 6, sRet.length() );
            }
        }
        return sRet;
    }

    public boolean hasTag( String f ) throws FileNotFoundException, IOException
    {
        return hasTag( new File( f ) );
    }

    /**
     * Uses the same length rule and marker test as readFromFile but leaves every field untouched;
     * writeToFile calls it to pick the write position.
     */
    public boolean hasTag( File file ) throws FileNotFoundException, IOException
    {
        boolean bTagFound = false;
        FileInputStream fis = null;
        long tagPos;

        try
        {
            tagPos = file.length();
            if ( tagPos <= DATA_SIZE )
            {
                return false;
            }
            tagPos -= DATA_SIZE;

            fis = new FileInputStream( file );
            fis.skip( tagPos );

            byte[] arRead = new byte[ DATA_SIZE ];

            fis.read( arRead );
            if ( new String( arRead, 0, 3).equals( TAG ) )
            {
                bTagFound = true;
            }
        }
        catch ( FileNotFoundException fnfe )
        {
            throw fnfe;
        }
        catch ( IOException iefe )
        {
            throw iefe;
        }
        finally
        {
            if ( fis != null )
            {
                try
                {
                    fis.close();
                }
                catch ( IOException e )
                {
                }
            }
        }

        return bTagFound;
    }

    public boolean writeToFile( String file ) throws FileNotFoundException, IOException, UnsupportedEncodingException
    {
        return writeToFile( new File( file ) );
    }

    /**
     * Whenever this method returns, it returns true: bOK is set right after the write, and any
     * failure leaves through an exception instead.
     */
    public boolean writeToFile( File file ) throws FileNotFoundException, IOException, UnsupportedEncodingException
    {
        boolean bOK = false;
        RandomAccessFile out = null;
        long tagPos;
        byte[] temp;

        try
        {
            tagPos = file.length();
            // With a tag present, the last 128 bytes are overwritten, so repeated writes keep the
            // file size. Otherwise the tag is appended at the end, which also happens for a
            // 128-byte file that starts with the marker.
            if ( hasTag( file ) )
                tagPos -= DATA_SIZE;

            // Mode "rw" creates a missing file. Its length was 0 and hasTag returned false, so the
            // tag is then written at offset 0.
            out = new RandomAccessFile( file, "rw" );
            out.seek( tagPos );

            byte[] output = new byte[ DATA_SIZE ];

            // A new Java array is already zero. Either way, unused field bytes and the separator
            // byte 125 are written as zero, which the zero-byte scans in readFromFile rely on.
            for ( int i = 0; i < output.length; i++)
                output[ i ] = 0;

            int nOff = 0;

            temp = TAG.getBytes();
            System.arraycopy( temp, 0, output, nOff, temp.length );
            nOff += 3;

            // Every string field must have been set or read beforehand; a null field throws here
            // before anything is written. Encoded bytes beyond the field width (a multi-byte
            // encoding) are cut off, so no copy overruns into the next field.
            temp = m_title.getBytes( m_encoding );
            System.arraycopy( temp, 0, output, nOff, Math.min( temp.length, 30 ) );
            nOff += 30;

            temp = m_artist.getBytes( m_encoding );
            System.arraycopy( temp, 0, output, nOff, Math.min( temp.length, 30 ) );
            nOff += 30;

            temp = m_album.getBytes( m_encoding );
            System.arraycopy( temp, 0, output, nOff, Math.min( temp.length, 30 ) );
            nOff += 30;

            // Writes the year as decimal text in the default charset: 1999 fills all four bytes. A
            // year of 0 writes "0" and three zero bytes, which readFromFile reads back as 0.
            temp = ( "" + m_year ).getBytes();
            System.arraycopy( temp, 0, output, nOff, temp.length );
            nOff += 4;

            temp = m_comment.getBytes( m_encoding );
            System.arraycopy( temp, 0, output, nOff, Math.min( temp.length, 28 ) );
            // Advancing 29 leaves byte 125 at zero and puts nOff at 126 for the track, matching
            // the offsets readFromFile uses.
            nOff += 29;

            temp = new byte[ 1 ];
            // The cast keeps the low eight bits, so a track of 255 is stored as 0xFF and read back
            // as 255 through the & 0xff mask in readFromFile.
            temp[ 0 ] = ( byte ) m_track;
            System.arraycopy( temp, 0, output, nOff, temp.length );
            ++nOff;

            temp[ 0 ] = ( byte ) m_genre;
            System.arraycopy( temp, 0, output, nOff, temp.length );
            ++nOff;

            // The whole 128-byte block goes out in one call from the seek position, replacing or
            // extending the file tail.
            out.write( output );
            bOK = true;
        }
        catch ( FileNotFoundException fnfe )
        {
            throw fnfe;
        }
        catch ( UnsupportedEncodingException uee )
        {
            throw uee;
        }
        catch ( IOException iefe )
        {
            throw iefe;
        }
        finally
        {
            if ( out != null )
            {
                try
                {
                    out.close();
                }
                catch ( IOException e )
                {
                }
            }
        }
        return bOK;
    }
}
