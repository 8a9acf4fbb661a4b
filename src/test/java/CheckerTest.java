/*
 * Tests the checker in two ways: by calling Checker.testProgram in this JVM, and by starting
 * Checker or Problem in a fresh JVM and comparing its exit code and output. The small student
 * programs beside this class act as submissions: right (Sum, Reverse), wrong (Echo), noisy on
 * standard error (Noisy) or never ending (Forever).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Runs in target/test-classes, where the student programs of src/test/java are
 * compiled, as a student runs check from the folder holding their class.
 */
public class CheckerTest {

	/* Runs a main class of the program in a new JVM; returns its exit code and output. */
	private static String run(String... args) throws Exception {
		// Three slots come first, for the java launcher, the -cp flag and the class path, before
		// the caller's arguments.
		String[] command = new String[args.length + 3];
		command[0] = "java";
		command[1] = "-cp";
		command[2] = "../classes";
		System.arraycopy(args, 0, command, 3, args.length);
		// Standard error is merged into standard output, so the expected strings also hold the
		// checker's error messages.
		Process proc = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a child that fills the pipe cannot
		// block forever.
		String output = new String(proc.getInputStream().readAllBytes());
		// For example, exit code 0 and output "SUCCESS!\n" give "0 SUCCESS!\n".
		return proc.waitFor() + " " + output;
	}

	@Test
	public void listPrintsSupportedProblems() throws Exception {
		assertEquals("1 Problems supported:\nsum\nreverse\n", run("Checker", "-list"));
	}

	@Test
	public void rightProgramPassesAndWrongFails() throws Exception {
		assertTrue(Checker.testProgram("sum", "Sum"));
		assertFalse(Checker.testProgram("sum", "Echo"));
		// Noisy must still pass after writing 200000 characters to standard error before its
		// answer.
		assertTrue(Checker.testProgram("sum", "Noisy"));
	}

	@Test
	public void encryptedKeyGradesRightAndWrongPrograms() throws Exception {
		assertTrue(Checker.testProgram("reverse", "Reverse"));
		assertFalse(Checker.testProgram("reverse", "Echo"));
	}

	@Test
	public void problemNameInCapitalsIsGraded() throws Exception {
		assertEquals("0 SUCCESS!\n", run("Checker", "SUM", "Sum"));
	}

	@Test
	public void problemMainPrintsOneLinePerTrial() throws Exception {
		assertEquals("0 Trial 0: false\nTrial 1: false\n", run("Problem", "keys/sum.pkey"));
	}

	@Test
	public void keyFilenameFilterTakesKeyAndXkeyInAnyCase() {
		KeyFilenameFilter filter = new KeyFilenameFilter();
		assertTrue(filter.accept(null, "a.key"));
		assertTrue(filter.accept(null, "b.XKey"));
		assertFalse(filter.accept(null, "c.pkey"));
	}

	@Test
	public void neverEndingProgramTimesOut() throws Exception {
		// Forever sleeps for Long.MAX_VALUE, so only the checker's time limit ends it, with exit
		// code 1.
		assertEquals("1 Timed out!\nFAIL: You ran out of time!\n", run("Checker", "sum", "Forever"));
	}

	@Test
	public void missingClassIsReported() throws Exception {
		assertEquals("1 FAIL: Could not find file \"Missing.class\".\n", run("Checker", "sum", "Missing"));
	}

	@Test
	public void mainRefusesUnknownProblemAndWrongArgumentCount() throws Exception {
		assertEquals("1 Sorry, problem \"nosuch\" is not currently supported. Use the -list option to "
				+ "check supported problems.\n", run("Checker", "nosuch", "Sum"));
		assertEquals("1 Usage: check <problem> <main-class>, or check -list\n", run("Checker"));
	}

	@Test
	public void keyWithOwnMarkersAcceptsEitherOutput() throws Exception {
		assertTrue(Checker.testProgram("markers", "Sum"));
		assertTrue(Checker.testProgram("markers", "Echo"));
	}

}
