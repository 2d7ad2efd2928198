/*
 * Writes a PemObject as PEM text: a BEGIN line with the type, any headers as "name: value" lines
 * followed by a blank line, the data Base64 encoded in lines of up to 64 characters, then an END
 * line. Output goes through BufferedWriter, so the caller must flush or close it before the text
 * reaches the underlying writer.
 */
package app.pem;

import app.encoders.Base64;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

public final class PemWriter extends BufferedWriter {

	public char[] buf;

	public PemWriter(Writer writer) {
		super(writer);
		// Sets the width of each Base64 body line to 64 characters.
		buf = new char[64];
	}

	public final void writeObject(PemElement element) {
		PemObject object;
		try {
			// An element that is not a PemObject fails this cast, and the exception is rethrown
			// below unchanged.
			object = (PemObject) element;
			write("-----BEGIN " + object.type + "-----");
			newLine();
			if(!object.headers.isEmpty()) {
				for(Iterator iterator = object.headers.iterator(); iterator.hasNext();) {
					PemHeader pemheader = (PemHeader) iterator.next();
					write(pemheader.name);
					write(": ");
					write(pemheader.value);
					newLine();
				}

				newLine();
			}
			byte[] content = object.data;
			// Presizes the buffer to the Base64 length; for example, 10 bytes give (10 + 2) / 3 *
			// 4 = 16 characters.
			ByteArrayOutputStream stream = new ByteArrayOutputStream((content.length + 2) / 3 * 4);
			try {
				Base64.encoder.encode(content, content.length, stream);
			} catch(IOException e) {
				throw new RuntimeException("exception encoding base64 string: " + e);
			}
			byte[] encoded = stream.toByteArray();
			// Emit the Base64 text in lines of at most buf.length characters
			for(int start = 0; start < encoded.length; start += buf.length) {
				int i = 0;
				for(; i < buf.length; i++) {
					// The last line may be short; for example, 100 encoded characters give a
					// 64-character line and then a 36-character line.
					if(start + i >= encoded.length)
						break;
					buf[i] = (char) encoded[start + i];
				}

				write(buf, 0, i);
				newLine();
			}

			write("-----END " + object.type + "-----");
			newLine();
		} catch(Throwable thrown) {
			// IOException from the writes and the ClassCastException above leave the method as
			// thrown, without wrapping.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them on the method
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
