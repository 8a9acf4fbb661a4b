/*
 * Grades a compiled Java program against a problem's test trials, stored as a plain (.pkey) or
 * encrypted (.key) classpath resource under the keys directory. After the arguments are checked,
 * testProgram loads the trials into a Problem and runs the named class as a separate java process
 * once per trial, in a TesterThread. Each trial's input goes to the process's standard input, and
 * its output lines are compared with that trial's accepted answers. Grading stops at the first
 * wrong answer or timeout.
 */
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.TimeoutException;

/*
 * Main class for testing program outputs. This should be the only interface the
 * user needs.
 */
class Checker {

	/**
	 * Hashed by Problem to form the key that decrypts the metakey resource, so changing any
	 * character makes every encrypted .key file unreadable.
	 */
	private static final String SILLY_MESSAGE =
			"Hello there, whoever it is that is trying to read this file. You're being a "
					+ "very naughty student. No cookie for you. -Morgan";
	private static final String KEY_DIRECTORY = "keys/";
	private static final String LISTING_FILE = "list.txt";
	private static final String KEY_FILE = "metakey";
	private static final String CRYPTO_EXTENSION = ".key";
	private static final String PLAIN_EXTENSION = ".pkey";
	private static final String SUCCESS_MESSAGE = "SUCCESS!";
	private static final String OUTPUT_FAIL_MESSAGE = "FAIL: Incorrect output.";
	private static final String TIME_FAIL_MESSAGE = "FAIL: You ran out of time!";
	private static final String FILE_FAIL_MESSAGE1 = "FAIL: Could not find file \"";
	private static final String FILE_FAIL_MESSAGE2 = ".class\".";
	private static final String USAGE_MESSAGE =
			"Usage: check <problem> <main-class>, or check -list";

	public static void main(String args[]) {
		handleErrors(args);
		try {
			if (testProgram(args[0], args[1])) {
				System.out.println(SUCCESS_MESSAGE);
			} else {
				System.out.println(OUTPUT_FAIL_MESSAGE);
			}
		} catch (TimeoutException e) {
			System.out.println(TIME_FAIL_MESSAGE);
			System.exit(1);
		} catch (FileNotFoundException e) {
			System.out.println(FILE_FAIL_MESSAGE1 + args[1] + FILE_FAIL_MESSAGE2);
			System.exit(1);
		}
	}

	private static void handleErrors(String[] args) {
		// The -list check runs before the argument count is tested, and it exits with status 1
		// even after printing the listing.
		if (args.length == 1 && args[0].equalsIgnoreCase("-list")) {
			System.err.println("Problems supported:");
			printListing(System.err);
			System.exit(1);
		}
		if (args.length != 2) {
			System.err.println(USAGE_MESSAGE);
			System.exit(1);
		}
		if (!isSupported(args[0])) {
			System.err.println("Sorry, problem \"" + args[0] + "\" is not currently supported. Use the "
					+ "-list option to check supported problems.");
			System.exit(1);
		}
	}

	private static void printListing(PrintStream out) {
		InputStream list = ClassLoader.getSystemResourceAsStream(LISTING_FILE);
		if (list == null) {
			System.err.println("Error! Couldn't find listing!");
			return;
		}
		Scanner scan = new Scanner(list);
		while (scan.hasNextLine())
			out.println(scan.nextLine());
		scan.close();
	}

	private static boolean isSupported(String problem) {
		// The problem name is lowercased, so lookup ignores case, and a .pkey resource wins over a
		// .key one.
		String path = KEY_DIRECTORY + problem.toLowerCase();
		if (resourceExists(path + PLAIN_EXTENSION))
			return true;
		if (resourceExists(path + CRYPTO_EXTENSION))
			return true;
		return false;
	}

	private static boolean resourceExists(String resource) {
		return ClassLoader.getSystemResource(resource) != null;
	}

	/**
	 * Returns the first 24 decrypted bytes of the metakey resource. It returns null if the
	 * resource is missing, a single read returns fewer than 24 bytes, or an IOException occurs.
	 */
	private static byte[] acquireKey() {
		InputStream is = Problem.makeDecryptingInputStream(KEY_FILE, SILLY_MESSAGE);
		if (is == null)
			return null;
		try {
			byte[] byteKey = new byte[24];
			if (is.read(byteKey) != byteKey.length)
				return null;
			is.close();
			return byteKey;
		} catch (IOException e) {
		}
		return null;
	}

	public static boolean testProgram(String problem, String programName)
			throws TimeoutException, FileNotFoundException {
		Problem dp = null;
		String path = KEY_DIRECTORY + problem.toLowerCase();
		// Fetched even when the plain file will be used; a null key makes Problem read the .key
		// resource undecrypted.
		byte[] byteKey = acquireKey();
		try {
			if (resourceExists(path + PLAIN_EXTENSION))
				dp = new Problem(path + PLAIN_EXTENSION);
			else
				dp = new Problem(path + CRYPTO_EXTENSION, byteKey);
		} catch (InvalidKeyException e) {
			System.err.println(
					"There was a problem decrypting the key file. Your solution was not graded.");
			// Exiting here keeps dp non-null for the loop below.
			System.exit(1);
		} catch (IOException e) {
			System.err.println("Sorry, problem \"" + problem + "\" is not currently supported.");
			System.exit(1);
		}
		int n = dp.getNumTrials();
		int t = dp.getTimeLimit();
		for (int i = 0; i < n; i++) {
			// Throws FileNotFoundException when programName.class is absent from the working
			// directory, which main reports.
			TesterThread test = new TesterThread(programName, dp.getTrialInput(i));
			test.start();

			if (test.killAfterDeadline(t)) {
				System.out.println("Timed out!");
				throw new TimeoutException();
			}
			if (!dp.checkTrialOutput(i, test.getOutput()))
				return false;
		}
		return true;

	}

	static class TesterThread extends Thread {

		private ProcessBuilder procBuilder;
		private String[] input;
		private ArrayList<String> output;
		/**
		 * Volatile because run() assigns it on the tester thread while killAfterDeadline reads it
		 * on the caller's thread.
		 */
		volatile Process proc;

		public TesterThread(String cname, String[] input) throws FileNotFoundException {
			if (!fileExists(cname + ".class"))
				throw new FileNotFoundException();
			procBuilder = new ProcessBuilder("java", cname);
			// Only standard output is graded, so stderr is thrown away rather than buffered.
			procBuilder.redirectError(ProcessBuilder.Redirect.DISCARD);
			this.input = input;
			output = new ArrayList<>();
		}

		/**
		 * Timeout is judged by wall-clock time after join, not by whether the thread still lives.
		 * For example, seconds = 2 gives a 2000 ms join, and a return at or past the deadline
		 * counts as a timeout. An interrupt leaves it false, and the child process is destroyed in
		 * every case.
		 */
		public boolean killAfterDeadline(int seconds) {
			int msecs = seconds * 1000;
			long deadline = System.currentTimeMillis() + msecs;
			boolean timeout = false;
			try {
				join(msecs);
				if (System.currentTimeMillis() >= deadline)
					timeout = true;
			} catch (InterruptedException e) {
			} // silence!
			if (proc != null)
				proc.destroy(); // really important that we call this!
			return timeout;
		}

		@Override
		public void run() {
			try {
				proc = procBuilder.start();
			} catch (IOException e) {
				// If the process cannot start, proc stays null and output stays empty, which the
				// caller grades as wrong.
				return;
			}
			Scanner out = new Scanner(proc.getInputStream());
			PrintWriter in =
					new PrintWriter(new BufferedOutputStream(proc.getOutputStream()));
			for (int i = 0; i < input.length; i++)
				in.println(input[i]);
			// Closing stdin sends end-of-file, so a program reading until input runs out can
			// finish.
			in.close();
			// Reads until the process closes stdout, either by exiting or by being destroyed.
			while (out.hasNextLine())
				output.add(out.nextLine());
		}

		/**
		 * Returns the lines of output read from the tested program. If the thread
		 * did not finish running, this may hold only part of the output.
		 */
		public String[] getOutput() {
			return output.toArray(new String[output.size()]);
		}

		private static boolean fileExists(String filename) {
			if (new File(filename).exists())
				return true;
			return false;
		}

	}

}
