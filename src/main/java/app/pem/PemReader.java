/*
 * A BufferedReader over the given reader, with nothing added.
 */
package app.pem;

import java.io.BufferedReader;
import java.io.Reader;

public final class PemReader extends BufferedReader {

	public PemReader(Reader reader) {
		super(reader);
	}
}
