/*
 * Checks the reading and ordering rules beneath the player directly, with no activity: m3u parsing
 * and relative paths, text encoding detection, ID3v1 and ID3v2 tags, Ogg and FLAC comments,
 * playlist history, browser sorting and ad rotation. Input files are built with JTestFiles in a
 * temporary folder, so each assertion traces back to bytes written in the same test. The class has
 * no RunWith annotation, so these tests run under JUnit's default runner without Robolectric.
 */
package com.melsatia.audioplayer;

import static com.melsatia.audioplayer.JTestFiles.concat;
import static com.melsatia.audioplayer.JTestFiles.frame;
import static com.melsatia.audioplayer.JTestFiles.textFrame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsatia.androidbuylib.AddRotateHelper;
import com.melsatia.androidlib.JEncodingDetector;
import com.melsatia.audioplayer.flac.JFlacComment;
import com.melsatia.audioplayer.flac.JFlacMetaTagHelper;
import com.melsatia.audioplayer.flac.JFlacStreamInfo;
import com.melsatia.audioplayer.id3.JID3V1;
import com.melsatia.audioplayer.id3.JID3V2;
import com.melsatia.audioplayer.id3.JID3V2FrameData;
import com.melsatia.audioplayer.ogg.JOggMetaTagHelper;
import com.melsatia.audioplayer.ogg.JOggPageData;
import com.melsatia.audioplayer.ogg.JVorbisIdentificationHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The rules the player's jobs rest on: playlists, encodings, tags, history, browser order. */
public class ReaderTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void m3uResolvesEntriesAgainstThePlaylistFolder() throws Exception
	{
		final File root = m_folder.getRoot();
		final String dir = root.getAbsolutePath();
		JTestFiles.text(new File(root, "music/inner.m3u"), "x.mp3\n", StandardCharsets.UTF_8);
		// Covers ./, ../, a backslash, a folder name starting with three dots that is not a parent
		// step, a URL, an absolute path and a nested playlist.
		final File list = JTestFiles.text(new File(root, "music/list.m3u"),
				"#EXTM3U\n./a.mp3\n../b.mp3\nsub\\c.mp3\n...And Justice/d.mp3\nhttp://radio/e\n/abs/f.mp3\ninner.m3u\n",
				StandardCharsets.UTF_8, (byte) 0xEF, (byte) 0xBB, (byte) 0xBF);
		final JM3u m3u = new JM3u();
		// The byte order mark and the #EXTM3U line yield no entries. Relative entries resolve
		// against music, the URL and the absolute path stay as written, and inner.m3u is replaced
		// by its own entry.
		assertTrue(m3u.loadFromFile(list, StandardCharsets.UTF_8));
		assertEquals(Arrays.asList(dir + "/music/a.mp3", dir + "/b.mp3", dir + "/music/sub/c.mp3", dir + "/music/...And Justice/d.mp3",
				"http://radio/e", "/abs/f.mp3", dir + "/music/x.mp3"), m3u.getArrayList());
		// getRelativePath turns absolute paths back into entries relative to the playlist's
		// folder, keeping the three-dot folder name as a plain name.
		assertEquals("../b.mp3", JRelPathHelper.getRelativePath(list, dir + "/b.mp3"));
		assertEquals("...And Justice/d.mp3", JRelPathHelper.getRelativePath(list, dir + "/music/...And Justice/d.mp3"));
	}

	@Test(expected = TooDeepNestedPlayList.class)
	public void m3uThatIncludesItselfStops() throws Exception
	{
		final File list = JTestFiles.text(new File(m_folder.getRoot(), "self.m3u"), "a.mp3\nself.m3u\n", StandardCharsets.UTF_8);
		// A null charset is passed, and the self reference nests until TooDeepNestedPlayList is
		// thrown.
		new JM3u().loadFromFile(list, null);
	}

	@Test
	public void encodingDetectionBranches() throws Exception
	{
		final File root = m_folder.getRoot();
		// There is one file per branch: three byte order marks, UTF-8 multi-byte text without a
		// mark, pure ASCII, Latin-1 bytes that are not valid UTF-8, and a one-byte file that gives
		// ENCODING_ERROR.
		assertEquals(JEncodingDetector.ENCODING_UTF8_BOM, JEncodingDetector.getEncoding(JTestFiles.text(new File(root, "1"), "abc", StandardCharsets.UTF_8, (byte) 0xEF, (byte) 0xBB, (byte) 0xBF), null));
		assertEquals(JEncodingDetector.ENCODING_UTF16_LE, JEncodingDetector.getEncoding(JTestFiles.text(new File(root, "2"), "abc", StandardCharsets.UTF_16LE, (byte) 0xFF, (byte) 0xFE), null));
		assertEquals(JEncodingDetector.ENCODING_UTF16_BE, JEncodingDetector.getEncoding(JTestFiles.text(new File(root, "3"), "abc", StandardCharsets.UTF_16BE, (byte) 0xFE, (byte) 0xFF), null));
		assertEquals(JEncodingDetector.ENCODING_UTF8, JEncodingDetector.getEncoding(JTestFiles.text(new File(root, "4"), "Mötley Crüe\n", StandardCharsets.UTF_8), null));
		assertEquals(JEncodingDetector.ENCODING_ASCII, JEncodingDetector.getEncoding(JTestFiles.text(new File(root, "5"), "plain text\n", StandardCharsets.US_ASCII), null));
		assertEquals(JEncodingDetector.ENCODING_UNKNOWN, JEncodingDetector.getEncoding(JTestFiles.text(new File(root, "6"), "Mötley Crüe\n", StandardCharsets.ISO_8859_1), null));
		assertEquals(JEncodingDetector.ENCODING_ERROR, JEncodingDetector.getEncoding(JTestFiles.text(new File(root, "7"), "a", StandardCharsets.US_ASCII), null));
	}

	@Test
	public void syncSafeSizesDropTheTopBitOfEachByte()
	{
		// Decoding keeps seven bits per byte: 0x1A + (0x44 << 7) + (0x01 << 14) = 26 + 8704 +
		// 16384 = 25114, and 0x0201 gives 2 × 128 + 1 = 257.
		assertEquals(25114, JID3V2.intFromSyncSafeInt(0x0001441A));
		assertEquals(257, JID3V2.intFromSyncSafeInt(0x00000201));
	}

	@Test
	public void id3v23ReadsFramesAfterALargeOne() throws Exception
	{
		final char[] longText = new char[300];
		Arrays.fill(longText, 'x');
		// The COMM frame is 1 + 3 + 1 + 300 = 305 bytes, a size above 255; the frames after it are
		// found only if all of its size bytes are read.
		final File file = JTestFiles.id3v2(new File(m_folder.getRoot(), "a.mp3"), 3,
				frame(3, "COMM", concat(new byte[] { 0 }, "eng".getBytes(StandardCharsets.ISO_8859_1), new byte[] { 0 }, new String(longText).getBytes(StandardCharsets.ISO_8859_1))),
				textFrame(3, "TPE1", "Mötley Crüe"), textFrame(3, "TRCK", "7"),
				frame(3, "TIT2", concat(new byte[] { 1, (byte) 0xFE, (byte) 0xFF }, "Title".getBytes(StandardCharsets.UTF_16BE))));
		final JID3V2 tag = new JID3V2();
		assertTrue(tag.readFromFile(file));
		assertEquals(300, tag.getComment().length());
		assertEquals("Mötley Crüe", tag.getArtist());
		assertEquals("7", tag.getTrack());
		assertEquals("Title", tag.getTitle());
	}

	@Test
	public void id3v24ReadsSyncSafeFrameSizesAndShortComments() throws Exception
	{
		final char[] longText = new char[200];
		Arrays.fill(longText, 'y');
		final byte[] desc = concat(new byte[] { (byte) 0xFF, (byte) 0xFE }, "Desc".getBytes(StandardCharsets.UTF_16LE), new byte[2]);
		// A 200-character album makes a 201-byte frame, stored sync-safe as 0x149; read as a plain
		// number, that would be 329.
		final File file = JTestFiles.id3v2(new File(m_folder.getRoot(), "b.mp3"), 4, textFrame(4, "TALB", new String(longText)),
				frame(4, "COMM", concat(new byte[] { 1 }, "eng".getBytes(StandardCharsets.ISO_8859_1), desc, new byte[] { (byte) 0xFF, (byte) 0xFE },
						"Hi".getBytes(StandardCharsets.UTF_16LE))), textFrame(4, "TYER", "1999"));
		final JID3V2 tag = new JID3V2();
		assertTrue(tag.readFromFile(file));
		assertEquals(200, tag.getAlbum().length());
		assertEquals("Hi", tag.getComment());
		final JID3V2FrameData comment = new JID3V2FrameData();
		tag.getFrame("COMM").getData(comment);
		assertEquals("Desc", comment.m_description);
		assertEquals("1999", tag.getYear());
		final File shortComment = JTestFiles.id3v2(new File(m_folder.getRoot(), "c.mp3"), 3,
				frame(3, "COMM", concat(new byte[] { 0 }, "eng".getBytes(StandardCharsets.ISO_8859_1), new byte[] { 0 }, "ok".getBytes(StandardCharsets.ISO_8859_1))));
		// The same object reads a second file, and its short comment replaces the earlier one.
		assertTrue(tag.readFromFile(shortComment));
		assertEquals("ok", tag.getComment());
	}

	@Test
	public void id3v1Fields() throws Exception
	{
		final JID3V1 tag = new JID3V1();
		assertTrue(tag.readFromFile(JTestFiles.id3v1(new File(m_folder.getRoot(), "v1.mp3"), "Song", "Band", "Record", "1984", "Fine")));
		assertEquals("Song", tag.getTitle());
		assertEquals("Band", tag.getArtist());
		assertEquals("Record", tag.getAlbum());
		assertEquals(1984, tag.getYear());
		// A year of four spaces reads as 0.
		final File blankYear = JTestFiles.id3v1(new File(m_folder.getRoot(), "v1b.mp3"), "Song", "Band", "Record", "    ", "Fine");
		assertTrue(tag.readFromFile(blankYear));
		assertEquals(0, tag.getYear());
		tag.setEncoding("UTF-8");
		// The comment is 28 copies of é, which is 56 bytes in UTF-8; after writing, the artist and
		// track number 5 must still read back.
		tag.setComment(new String(new char[28]).replace('\0', '\u00e9'));
		tag.setTrack((short) 5);
		assertTrue(tag.writeToFile(blankYear));
		assertTrue(tag.readFromFile(blankYear));
		assertEquals("Band", tag.getArtist());
		assertEquals(5, tag.getTrack());
	}

	@Test
	public void oggAndFlacTagsMatchIgnoringCase() throws Exception
	{
		final File ogg = JTestFiles.ogg(new File(m_folder.getRoot(), "a.ogg"), 44100, 2, 128000, "Xiph", "title=Low", "ARTIST=Up");
		// Tag lookup ignores case both ways: title is found as TITLE, and ARTIST as artist.
		assertArrayEquals(new String[] { "Low" }, JOggMetaTagHelper.getCommentHeader(ogg).getTag("TITLE"));
		assertArrayEquals(new String[] { "Up" }, JOggMetaTagHelper.getCommentHeader(ogg).getTag("artist"));
		final JVorbisIdentificationHeader id = JOggMetaTagHelper.getIdentificationHeader(ogg);
		assertEquals(44100, id.m_sampleRate);
		assertEquals(2, id.m_channels);
		// The block sizes come from the 0xB8 byte that JTestFiles.ogg writes.
		assertEquals(8, id.m_blockSize_0);
		assertEquals(11, id.m_blockSize_1);
		final JFlacStreamInfo info = new JFlacStreamInfo();
		// The stream info is filled into the passed object, while the comments are returned.
		final JFlacComment flac = JFlacMetaTagHelper.getFlacCommentTags(JTestFiles.flac(new File(m_folder.getRoot(), "a.flac"), 48000, 2, 24, 96000, "ref", "Title=Flac"), info);
		assertArrayEquals(new String[] { "Flac" }, flac.getTag("TITLE"));
		assertEquals("ref", flac.getVendor());
		assertEquals(48000, info.m_sampleRate);
		assertEquals(2, info.m_channels);
		assertEquals(24, info.m_bitsPerSample);
		assertEquals(96000, info.m_samples);
	}

	@Test
	public void oggPagesAndPacketsAfterALargeComment() throws Exception
	{
		// The comment packet is 9032 bytes, that is 35 full 255-byte segments plus 107, so it
		// takes 36 lacing values on one page. The page count must stay 4, and getPacket with 3
		// must give the setup header.
		final File ogg = JTestFiles.ogg(new File(m_folder.getRoot(), "big.ogg"), 44100, 2, 128000, "Xiph", "comment=" + new String(new char[9000]).replace('\0', 'x'));
		assertEquals(4, JOggMetaTagHelper.getPages(ogg).length);
		assertArrayEquals(concat(new byte[] { 5 }, "vorbis".getBytes(StandardCharsets.ISO_8859_1)), JOggPageData.getPacket(ogg, 3));
	}

	@Test
	public void historyKeepsTheNewestFirstWithinItsSize()
	{
		final ArrayList<JPlaylistHistory> history = new ArrayList<JPlaylistHistory>();
		for (String file : new String[] { "a", "b", "c", "a" })
			JPlaylistHistory.addEntry(new JPlaylistHistory(file, 1, 2, false, true, "Normal"), history, 2);
		assertEquals(2, history.size());
		assertEquals("a", history.get(0).m_file);
		assertEquals("c", history.get(1).m_file);
		final JPlaylistHistory copy = new JPlaylistHistory();
		// A round trip through toString and fromString keeps the effect preset name.
		copy.fromString(history.get(0).toString());
		assertEquals("Normal", copy.m_effectPresetName);
	}

	@Test
	public void browserListsParentFoldersPlaylistsThenSounds() throws Exception
	{
		final File root = m_folder.getRoot();
		final JFileInfo sound = new JFileInfo(JTestFiles.sound(new File(root, "A.mp3"), 1), false);
		final JFileInfo list = new JFileInfo(JTestFiles.sound(new File(root, "z.m3u"), 1), true);
		final JFileInfo folder = new JFileInfo(m_folder.newFolder("sub"));
		final JFileInfo parent = new JFileInfo(null);
		final JFileInfo newFolder = new JFileInfo(true);
		// Sorting must put the parent entry first, then folders, playlists and sounds, with the
		// new-folder entry last. The playlist z.m3u still comes before A.mp3.
		final ArrayList<JFileInfo> items = new ArrayList<JFileInfo>(Arrays.asList(newFolder, sound, list, folder, parent));
		Collections.sort(items);
		assertEquals(Arrays.asList(parent, folder, list, sound, newFolder), items);
	}

	@Test
	public void adRotatesOnEveryModuloCall()
	{
		final AddRotateHelper helper = new AddRotateHelper(3);
		final boolean[] calls = new boolean[6];
		for (int i = 0; i < calls.length; i++)
			calls[i] = helper.mustRotateAdd();
		// With 3, every third call returns true; with 0, the first call already returns true.
		assertArrayEquals(new boolean[] { false, false, true, false, false, true }, calls);
		assertTrue(new AddRotateHelper(0).mustRotateAdd());
	}
}
