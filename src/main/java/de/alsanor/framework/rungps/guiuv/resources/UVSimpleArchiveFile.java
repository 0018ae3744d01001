/*
 * Reads a simple archive whose header lists each entry's name and size, followed by the entry
 * bytes packed back to back in header order. The constructor parses the header into an index of
 * offsets relative to the data area and leaves the file open for later reads. getFileBytes seeks
 * to headerSize plus that offset. If opening or parsing fails, raf is null and every lookup
 * reports nothing.
 */
package de.alsanor.framework.rungps.guiuv.resources;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class UVSimpleArchiveFile {
	// random access or stream file
	RandomAccessFile raf;
	InputStream sarStream;
	DataInputStream sarReader;

	public class SarEntry {
		public int offset;
		public int size;
	}

	Map<String, SarEntry> index = new HashMap<String, SarEntry>();
	int headerSize;

	public UVSimpleArchiveFile(String fileName) {
		File indexFile = new File(fileName);

		try {
			raf = new RandomAccessFile(indexFile, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			raf = null;
			return;
		} 

		// header: repeated (name length, name, file size), terminated by a zero length
		int offset = 0;
		try {
			while (true) {
				int length = raf.readInt();
				length = rotateBytesInInteger(length);
				if (length == 0)
					break;
				byte[] rawFileName = new byte[length];
				raf.read(rawFileName, 0, length);
				String fileName2 = new String(rawFileName, "UTF-8");
				int fileSize = raf.readInt();
				fileSize = rotateBytesInInteger(fileSize);
				// Each record is a 4-byte length, the UTF-8 name bytes and a 4-byte size.
				headerSize += 4 + length + 4;
				SarEntry entry = new SarEntry();
				entry.size = fileSize;
				// Offsets accumulate the sizes: entries of 100 and 20 bytes start at 0 and 100.
				entry.offset = offset;
				offset += fileSize;

				index.put(fileName2, entry);
			}
			// Adds the terminating zero length; for names of 5 and 1 bytes headerSize is 13 + 9 +
			// 4 = 26, so the second entry above is read from 126.
			headerSize += 4;
		} catch (IOException e) {
			try {
				raf.close();
			} catch (IOException e2) {
			}
			raf = null;
		}

	}

	// reverses the byte order of the integer
	int rotateBytesInInteger(int lengthBig) {
		// The archive stores integers little-endian while readInt reads big-endian; bytes 05 00 00
		// 00 arrive as 0x05000000 and come out as 5.
		int length = 0;
		length |= lengthBig & 0xff;
		length <<= 8;
		length |= (lengthBig >> 8) & 0xff;
		length <<= 8;
		length |= (lengthBig >> 16) & 0xff;
		length <<= 8;
		length |= (lengthBig >> 24) & 0xff;
		return length;
	}

	public void close() {
		try {
			if (raf != null)
				raf.close();
		} catch (IOException e) {
		}
	}

	public boolean fileExists(String fileName) {
		if (raf == null)
			return false;

		if (index.containsKey(fileName))
			return true;
		return false;
	}

	public byte[] getFileBytes(String fileName) {
		if (raf == null)
			return null;

		if (!index.containsKey(fileName))
			return null;

		// Seek and read share one file pointer, so they run together under the lock.
		synchronized (this) {
			try {
				SarEntry entry = index.get(fileName);
				raf.seek(headerSize + entry.offset);
				byte[] ret = new byte[entry.size];
				raf.read(ret, 0, entry.size);
				return ret;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

}
