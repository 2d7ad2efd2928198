/*
 * Checks two small library parts on their own: the text layout PemWriter produces, and how
 * ForegroundTracker's flag follows a lifecycle it observes. Nothing of the app is started; only
 * Robolectric's Android classes are needed.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.lifecycle.ForegroundTracker;
import app.pem.PemHeader;
import app.pem.PemObject;
import app.pem.PemWriter;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    @Test
    public void pemWriterWritesBase64LinesBetweenBeginAndEnd() throws Exception {
        byte[] data = new byte[100];
        // Seeded so the bytes are the same on every run. 100 bytes make 136 Base64 characters, so
        // the body splits into lines of 64, 64 and 8.
        new Random(1).nextBytes(data);
        // The one-argument PemObject is expected to have the CERTIFICATE type, as the BEGIN and
        // END lines check.
        List<String> lines = write(new PemObject(data));
        assertEquals("-----BEGIN CERTIFICATE-----", lines.get(0));
        assertEquals("-----END CERTIFICATE-----", lines.get(lines.size() - 1));
        StringBuilder body = new StringBuilder();
        for (String line : lines.subList(1, lines.size() - 1)) {
            assertTrue(line, line.length() > 0 && line.length() <= 64);
            body.append(line);
        }
        assertArrayEquals(data, Base64.getDecoder().decode(body.toString()));

        List<String> withHeaders = write(new PemObject("CERTIFICATE",
                Arrays.asList(new PemHeader("Proc-Type", "4,CRL"), new PemHeader("Comment", "t1")), data));
        // Headers follow BEGIN as "name: value" lines in the given order, then one empty line
        // comes before the body.
        assertEquals(Arrays.asList("Proc-Type: 4,CRL", "Comment: t1", ""), withHeaders.subList(1, 4));
        // Apart from the header block, the output matches the first one, body and END line alike.
        assertEquals(lines.subList(1, lines.size()), withHeaders.subList(4, withHeaders.size()));
    }

    @Test
    public void trackerIsInForegroundOnlyBetweenStartAndStop() {
        // A minimal owner whose registry is created with it; the tracker observes that registry
        // directly.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            @Override public Lifecycle getLifecycle() { return registry; }
        };
        LifecycleRegistry lifecycle = (LifecycleRegistry) owner.getLifecycle();
        ForegroundTracker tracker = new ForegroundTracker(lifecycle);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        assertFalse(tracker.inForeground);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(tracker.inForeground);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        // Pausing alone keeps the flag set; only ON_STOP clears it.
        assertTrue(tracker.inForeground);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertFalse(tracker.inForeground);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertFalse(tracker.inForeground);
    }

    private static List<String> write(PemObject object) throws Exception {
        StringWriter out = new StringWriter();
        PemWriter writer = new PemWriter(out);
        writer.writeObject(object);
        writer.flush();
        // Every line, the END line included, ends with the platform separator, and split then
        // drops the trailing empty piece.
        assertTrue(out.toString().endsWith(System.lineSeparator()));
        return Arrays.asList(out.toString().split(System.lineSeparator()));
    }
}
