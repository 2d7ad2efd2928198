package app.pem;

import app.encoders.Base64;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

public final class PemWriter extends BufferedWriter {

	/**
	 * Holds one output line, so its length of 64 sets the Base64 line width.
	 */
	public char buf[];

	public PemWriter(Writer writer) {
		super(writer);
		buf = new char[64];
		System.getProperty("line.separator");
	}

	/**
	 * Writes the BEGIN line, then any "name: value" headers followed by a blank line, then the
	 * Base64 body and the END line. The argument must be a PemObject or the cast fails.
	 */
	public final void writeObject(PemElement pemobject) {
		PemObject pemobject1;
		try {
			pemobject1 = (PemObject) pemobject;
			write((new StringBuilder()).append("-----BEGIN ").append(pemobject1.type).append("-----").toString());
			newLine();
			if(!pemobject1.headers.isEmpty()) {
				for(Iterator iterator = pemobject1.headers.iterator(); iterator.hasNext();) {
					PemHeader pemheader = (PemHeader) iterator.next();
					write(pemheader.name);
					write(": ");
					write(pemheader.value);
					newLine();
				}

				newLine();
			}
			byte[] content = pemobject1.data;
			// Sized to the padded Base64 length: 10 bytes give (12 / 3) * 4 = 16 characters.
			ByteArrayOutputStream stream = new ByteArrayOutputStream((content.length + 2) / 3 * 4);
			try {
				Base64.encoder.encode(content, content.length, stream);
			} catch(IOException e) {
				throw new RuntimeException("exception encoding base64 string: " + e);
			}
			byte[] encoded = stream.toByteArray();
			// Emit the Base64 text in lines of at most buf.length characters
			for(int i1 = 0; i1 < encoded.length; i1 += buf.length) {
				// The last line may be short: 100 encoded characters give a line of 64, then a
				// line of 36.
				int i = 0;
				for(; i < buf.length; i++) {
					if(i1 + i >= encoded.length)
						break;
					buf[i] = (char) encoded[i1 + i];
				}

				write(buf, 0, i);
				newLine();
			}

			write((new StringBuilder()).append("-----END ").append(pemobject1.type).append("-----").toString());
			newLine();
		} catch(Throwable thrown) {
			// Any failure, IOException included, reaches the caller unchanged.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them on the method
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
