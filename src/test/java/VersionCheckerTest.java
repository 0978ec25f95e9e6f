/*
 * Runs VersionChecker's main with standard output swapped for an in-memory stream, then checks
 * that the captured text holds the version and build-date lines built from its two constants.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionCheckerTest {

	@Test
	public void printsVersionAndBuildDate() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			VersionChecker.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString();
		assertTrue(out, out.contains("Version:  " + VersionChecker.MASTER_VERSION));
		assertTrue(out, out.contains("Date :  " + VersionChecker.BUILD_DATE));
	}
}
