/*
 * Duplicates a stream's contents in memory without consuming it. Each method marks the source with
 * an unlimited read limit, reads to EOF in 256-byte chunks into a byte buffer, then resets the
 * source back to the mark so it can be read again. Two variants return a new in-memory stream over
 * the bytes; the other two write the bytes to a given output and return how many there were. The
 * source must support mark/reset, otherwise reset() throws IOException.
 */
package org.util.convert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CloneUtil {

	static public InputStream copy(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int chunk = 0;
		byte[] data = new byte[256];

		// Read till EOF.
		is.mark(Integer.MAX_VALUE);
		// read returns -1 only at EOF; any other value is the number of bytes just placed in data.
		while (-1 != (chunk = is.read(data))) {
			baos.write(data, 0, chunk);
		}
		// Rewinds the source to where reading began, so the caller still sees all of its bytes.
		is.reset();

		return new ByteArrayInputStream(baos.toByteArray());
	}

	static public DataInputStream copy(DataInputStream dis) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int chunk = 0;
		byte[] data = new byte[256];
		// Read till EOF.

		dis.mark(Integer.MAX_VALUE);
		while (-1 != (chunk = dis.read(data))) {
			baos.write(data, 0, chunk);
		}
		dis.reset();

		return new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	static public int copy(DataInputStream dis, DataOutputStream dos)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read = 0;
		int chunk = 0;
		byte[] data = new byte[256];
		// Read till EOF.

		dis.mark(Integer.MAX_VALUE);
		while (-1 != (chunk = dis.read(data))) {
			read += chunk;
			baos.write(data, 0, chunk);
		}
		dis.reset();

		baos.writeTo(dos);
		// The count equals the number of bytes written to dos.
		return read;
	}

	static public int copy(InputStream is, OutputStream os) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read = 0;
		int chunk = 0;
		byte[] data = new byte[256];
		// Read till EOF.
		is.mark(Integer.MAX_VALUE);
		while (-1 != (chunk = is.read(data))) {
			read += chunk;
			baos.write(data, 0, chunk);
		}
		is.reset();

		// Output is written in one step only after the whole input was read; os is neither flushed
		// nor closed.
		baos.writeTo(os);
		return read;
	}

}
