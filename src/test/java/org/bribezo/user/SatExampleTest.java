/*
 * Runs the SatExample program as a separate process and checks its exit code and output for a
 * small formula, a missing argument and an unreadable file.
 */
package org.bribezo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SatExampleTest
{
	/**
	 * Runs SatExample in its own JVM, as the README starts it, and returns its exit code
	 * followed by everything it printed.
	 */
	private static String run(String... args) throws Exception
	{
		// The child uses the running JVM's java binary and class path, so it loads the same
		// classes as the test.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String[] cmd = new String[4 + args.length];
		cmd[0] = java;
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = SatExample.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Standard error is merged into the returned text, and all output is read before waitFor
		// so the child cannot stall on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		return p.waitFor() + "\n" + out;
	}
	
	@Test
	public void findsFailedLiterals() throws Exception
	{
		File cnf = File.createTempFile("example", ".cnf");
		cnf.deleteOnExit();
		Files.writeString(cnf.toPath(), "p cnf 3 2\n1 -2 0\n-1 -2 0\n");
		String out = run(cnf.getPath());
		// Clauses 1 -2 and -1 -2 make literal 2 contradictory, and the test expects exit code 0
		// and exactly one failed literal.
		assertTrue(out, out.startsWith("0\nPerformed 6 checks in "));
		assertTrue(out, out.endsWith(" seconds.\n1 failed literals found.\n"));
	}
	
	@Test
	public void reportsMissingArgumentAndFile() throws Exception
	{
		assertEquals("1\nUsage: SatExample <cnf-file>\n", run());
		assertEquals("1\nCould not read from input file 'no-such.cnf'.\n", run("no-such.cnf"));
	}
}
