/*
 * Reads the title, artist, album, year, comment and genre number from an MP3 file's tags.
 * getMp3Info opens the file read-only, decodes the 128-byte ID3v1 block at the end, then checks
 * the first 10 bytes for an ID3v2 header. Without that header the ID3v1 values are returned. With
 * it, those values are dropped and fields are filled only from the matching ID3v2 text frames.
 * Exceptions are printed rather than thrown, and the object built so far is returned.
 */
package com.norrorix.mv.store.bean.diy;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Not Serializable, unlike most beans here; instances come only from getMp3Info because the
 * constructor is private.
 */
public class Mp3Info {

	private String title;

	private String artistName;

	private String alnumName;

	private String time;

	private String comment;

	/**
	 * Genre number. It stays 0 for an ID3v2 file with no TCON frame and is -1 for a file with no
	 * tag at all. Otherwise it holds the ID3v1 byte or the TCON number.
	 */
	private int school;

	private Mp3Info() {
		title = "";
		artistName = "";
		alnumName = "";
		time = "";
		comment = "";
		school = 0;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getAlbumName() {
		return alnumName;
	}

	public void setAlbumName(String albumName) {
		this.alnumName = albumName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getSchool() {
		return school;
	}

	public void setSchool(int school) {
		this.school = school;
	}

	/**
	 * Returns a new Mp3Info for the file at path. A null path makes the File constructor throw,
	 * which is caught and yields the empty result; a missing file also returns it without opening
	 * anything.
	 */
	public static Mp3Info getMp3Info(String path) {
		Mp3Info mi = new Mp3Info();
		// Set in the inner finally to the opened handle so the outer finally can close it whatever
		// happened; it stays null when opening failed.
		RandomAccessFile randomaccessfile = null;
		try {
			File f = null;
			try {
				f = new File(path);
			} catch (Exception e) {
				e.printStackTrace();
				return mi;
			}
			if (!f.exists()) {
				return mi;
			}
			RandomAccessFile handle = null;
			try {
				handle = new RandomAccessFile(f, "r");
				// A file shorter than 128 bytes makes the seek offset below negative, seek throws,
				// and the catch returns the empty result.
				long posSize = handle.length();
				// ID3v1 tag occupies the last 128 bytes
				handle.seek(posSize - 128L);
				byte lll_tagbyte[] = new byte[128];
				handle.read(lll_tagbyte);
				String lll_tag = new String(lll_tagbyte, 0, 3);
				String lll_title = "";
				String lll_artistName = "";
				String lll_albumName = "";
				String lll_time = "";
				String lll_comment = "";
				// -1 marks a missing ID3v1 tag; it reaches the result only when no ID3v2 header
				// exists either.
				int lll_school = -1;
				// ID3v1 layout: title at 3-32, artist 33-62, album 63-92, year 93-96, comment
				// 97-126 and genre at 127. The strings are not trimmed, so padding bytes stay in
				// them.
				if (lll_tag.toUpperCase().equals("TAG")) {
					lll_title = new String(lll_tagbyte, 3, 30, "GB2312");
					lll_artistName = new String(lll_tagbyte, 33, 30,
							"GB2312");
					lll_albumName = new String(lll_tagbyte, 63, 30,
							"GB2312");
					lll_time = new String(lll_tagbyte, 93, 4, "GB2312");
					lll_comment = new String(lll_tagbyte, 97, 30, "GB2312");
					lll_school = lll_tagbyte[127];
				}
				byte lll_headerbyte[] = new byte[10];
				handle.seek(0L);
				handle.read(lll_headerbyte);
				String fileheader_header = new String(lll_headerbyte, 0, 3);
				// ID3v2 tag size is stored as a syncsafe integer
				int fileheader_size = ((lll_headerbyte[9] & 0x7F)
						+ (lll_headerbyte[6] & 0x7F) * 2097152
						+ (lll_headerbyte[7] & 0x7F) * 16384 + (lll_headerbyte[8] & 0x7F) * 128);
				// Clamps the size into 0..file length minus 10 so the buffer below never asks for
				// more than the file holds. For example, header bytes 6-9 of 00 00 02 01 give
				// 2*128+1 = 257.
				fileheader_size = (int) Math.max(0L,
						Math.min((long) fileheader_size, posSize - 10L));
				// The ID3v1 values are used only here; once an ID3v2 header is found they are
				// discarded.
				if (!fileheader_header.toUpperCase().equals("ID3")) {
					mi.setTitle(lll_title);
					mi.setArtistName(lll_artistName);
					mi.setAlbumName(lll_albumName);
					mi.setTime(lll_time);
					mi.setComment(lll_comment);
					mi.setSchool(lll_school);
					return mi;
				}
				handle.seek(10L);
				byte lll_label_buff[] = new byte[fileheader_size];
				handle.read(lll_label_buff);
				String idv_frameid;
				// Each frame is a 4-byte id, a 4-byte size, 2 flag bytes, then data whose first
				// byte selects the text encoding. The bound keeps a full header and that byte
				// inside the buffer.
				for (int i = 0; i < fileheader_size - 11;) {
					idv_frameid = new String(lll_label_buff, i, 4);
					// Plain 8-bit big-endian, so bytes 00 00 01 00 give 256. A top byte of 0x80 or
					// more overflows int to a negative value, which the check below catches.
					int idv_frameid_size = (lll_label_buff[i + 7] & 0xFF)
							+ (lll_label_buff[i + 6] & 0xFF) * 256
							+ (lll_label_buff[i + 5] & 0xFF) * 65536
							+ (lll_label_buff[i + 4] & 0xFF) * 16777216;
					// A negative size, or a frame running past the tag, ends parsing with the
					// fields already set. A text frame of size 0 gives a length of -1, which
					// throws and also ends parsing through the catch.
					if (idv_frameid_size < 0
							|| i + 10L + idv_frameid_size > fileheader_size) {
						return mi;
					}
					String tempStr;
					if (idv_frameid.equals("TIT2")) {
						// Encoding byte 0 is read as GB2312, 1 as UTF-16 (byte order taken from
						// its BOM), 2 as UTF-16BE, 3 as UTF-8, and any other value with the
						// platform default. The text length is the frame size minus that byte, and
						// the same mapping repeats for TPE1, TALB, TYER and COMM.
						byte format = lll_label_buff[i + 10];
						if (format == 0) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "GB2312");
						} else if (format == 1) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-16");
						} else if (format == 2) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-16BE");
						} else if (format == 3) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-8");
						} else {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1);
						}
						mi.setTitle(tempStr);
					} else if (idv_frameid.equals("TPE1")) {
						byte format = lll_label_buff[i + 10];
						if (format == 0) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "GB2312");
						} else if (format == 1) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-16");
						} else if (format == 2) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-16BE");
						} else if (format == 3) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-8");
						} else {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1);
						}
						mi.setArtistName(tempStr);
					} else if (idv_frameid.equals("TALB")) {
						byte format = lll_label_buff[i + 10];
						if (format == 0) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "GB2312");
						} else if (format == 1) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-16");
						} else if (format == 2) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-16BE");
						} else if (format == 3) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-8");
						} else {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1);
						}
						mi.setAlbumName(tempStr);
					} else if (idv_frameid.equals("TYER")) {
						byte format = lll_label_buff[i + 10];
						if (format == 0) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "GB2312");
						} else if (format == 1) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-16");
						} else if (format == 2) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-16BE");
						} else if (format == 3) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-8");
						} else {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1);
						}
						mi.setTime(tempStr);
					} else if (idv_frameid.equals("TCON")) {
						// The genre text, such as "(17)", "(17)Rock" or "17", gives its number as v1
						// does; a text with no leading number, such as a name, gives -1.
						byte format = lll_label_buff[i + 10];
						// Here encoding 3 and unknown values fall back to GB2312, unlike the other
						// frames. The match is at most three digits, so parseInt stays within
						// 0..999 and cannot throw.
						Matcher lll_file_school = Pattern.compile("^\\s*\\(?(\\d{1,3})").matcher(new String(lll_label_buff, i + 11,
								idv_frameid_size - 1, format == 1 ? "UTF-16" : format == 2 ? "UTF-16BE" : "GB2312"));
						mi.setSchool(lll_file_school.find() ? Integer.parseInt(lll_file_school.group(1)) : -1);
					} else if (idv_frameid.equals("COMM")) {
						byte format = lll_label_buff[i + 10];
						if (format == 0) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "GB2312");
						} else if (format == 1) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-16");
						} else if (format == 2) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-16BE");
						} else if (format == 3) {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1, "UTF-8");
						} else {
							tempStr = new String(lll_label_buff, i + 11,
									idv_frameid_size - 1);
						}
						mi.setComment(tempStr);
					}
					// Skips the 10-byte header and the data, so a 20-byte frame at 0 moves i to
					// 30; zero-size frames, such as padding, advance by 10.
					i += idv_frameid_size + 10;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Hands the handle, if it was opened, to the outer finally, which closes it once
				// the return value is fixed.
				randomaccessfile = handle;
			}
		} finally {
			// A failure to close is printed and does not change the returned object.
			if (randomaccessfile != null) {
				try {
					randomaccessfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mi;
	}

}
