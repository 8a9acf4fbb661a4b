import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Parses a problem file: a header line holding the time limit in seconds and optional input and
 * output markers, one skipped line, then the trials.
 */
class Problem {

    private static final String DEFAULT_IN_PATTERN = "#IN", DEFAULT_OUT_PATTERN =
            "#OUT";
    private String inPattern = DEFAULT_IN_PATTERN, outPattern = DEFAULT_OUT_PATTERN;
    private int timeLimit;
    private Trial[] trials;

    /**
     * A null key reads the resource as plain text; otherwise it is decrypted with DESede.
     */
    public Problem(String filename, byte[] key) throws InvalidKeyException, IOException {
        InputStream is;
        if (key == null)
            is = ClassLoader.getSystemResourceAsStream(filename);
        else
            is = makeDecryptingInputStream(filename, key);
        if (is == null)
            throw new IOException();
        Scanner scan = new Scanner(is);

        // grab the time limit and pattern strings, if any
        String tokens[] = scan.nextLine().split(" +");
        try {
            // A header that does not start with an integer, as when a wrong key yields garbage, is
            // reported as InvalidKeyException.
            timeLimit = Integer.parseInt(tokens[0]);
        } catch (NumberFormatException e) {
            scan.close();
            throw new InvalidKeyException();
        }
        // Markers are replaced only when both are given; a header with two tokens keeps the
        // defaults.
        if (tokens.length >= 3) {
            inPattern = tokens[1];
            outPattern = tokens[2];
        }
        scan.nextLine(); // skip the line following the header

        ArrayList<Trial> temp = new ArrayList<>(3);
        while (scan.hasNextLine())
            temp.add(new Trial(scan, inPattern, outPattern));
        trials = temp.toArray(new Trial[temp.size()]);
        scan.close();

    }

    public Problem(String filename) throws InvalidKeyException, IOException {
        this(filename, null);
    }

    public static CipherInputStream makeDecryptingInputStream(String filename, byte[] key) {
        InputStream fileIS = ClassLoader.getSystemResourceAsStream(filename);
        if (fileIS == null)
            return null;
        try {
            SecretKey mk = new SecretKeySpec(key, "DESede");
            // The provider's default mode and padding are used, so files must have been encrypted
            // with that same transformation.
            Cipher decrypter = Cipher.getInstance("DESede");
            decrypter.init(Cipher.DECRYPT_MODE, mk);
            return new CipherInputStream(fileIS, decrypter);
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (NoSuchPaddingException e) {
        }
        return null;
    }

    public static CipherInputStream makeDecryptingInputStream(String filename,
            String pass) {
        try {
            // remember, pass can be any length; it's going to be hashed anyways
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform charset, so a pass with non-ASCII characters may give
            // different keys on different platforms.
            byte[] digest = sha.digest(pass.getBytes());

            // set up 192-bit key for 3DES
            byte[] byteKey = new byte[24];
            // take the first 24 bytes of the digest
            System.arraycopy(digest, 0, byteKey, 0, byteKey.length);

            return makeDecryptingInputStream(filename, byteKey);
        } catch (NoSuchAlgorithmException e) {
        }
        // if all was successful, we would not have come this far with the
        // exception
        return null;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getNumTrials() {
        return trials.length;
    }

    public String[] getTrialInput(int n) {
        // Returns a copy so a tester cannot alter the stored input.
        return trials[n].copyInput();
    }

    public boolean checkTrialOutput(int n, String[] trialOut) {
        return trials[n].checkAnswer(trialOut);
    }

    public static void main(String[] args) {
        // Checks a dummy answer against every trial of a plain file, which exercises parsing; each
        // result is false unless some accepted answer is exactly "z".
        String[] junkOutput = { "z" };
        try {
            Problem p = new Problem(args[0]);
            int n = p.getNumTrials();
            for (int i = 0; i < n; i++)
                System.out.println("Trial " + i + ": " + p.checkTrialOutput(i, junkOutput));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class Trial {

        private String[] input;
        private String[][] outputs;

        /**
         * Reads input lines up to the output marker, then answers separated by further output
         * markers, until the next input marker or end of file. That marker is consumed here, which
         * is why only the line before the first trial is skipped. For example, 3, #OUT, 6, #OUT,
         * six, #IN give input {3} and answers {6} and {six}.
         */
        public Trial(Scanner scan, String inPattern, String outPattern) {
            // set up temporary holding containers
            ArrayList<String> temp = new ArrayList<>();
            String currentLine = null;

            // scan in the input for this trial
            while (scan.hasNextLine()) {
                currentLine = scan.nextLine();
                if (currentLine.equals(outPattern))
                    break;
                temp.add(currentLine);
            }
            input = temp.toArray(new String[temp.size()]);

            // scan in the possible outputs for this trial
            ArrayList<String[]> tempo = new ArrayList<>(1);
            temp.clear();
            while (scan.hasNextLine()) {
                currentLine = scan.nextLine();
                if (currentLine.equals(inPattern) || currentLine.equals(outPattern)) {
                    tempo.add(temp.toArray(new String[temp.size()]));
                    temp.clear();
                    if (currentLine.equals(inPattern))
                        break; // trial is over
                } else
                    temp.add(currentLine);
            }
            if (!scan.hasNextLine()) // the last output ends at the end of the file
                tempo.add(temp.toArray(new String[temp.size()]));
            // finalize
            outputs = tempo.toArray(new String[tempo.size()][]);

        }

        @Override
        public String toString() {
            return "[Trial: input-length " + input.length + ", " + outputs.length
                    + " possible output(s)]";
        }

        public String[] copyInput() {
            String[] copy = new String[input.length];
            System.arraycopy(input, 0, copy, 0, input.length);
            return copy;
        }

        /**
         * Output passes only if it matches one accepted answer line for line: same line count and
         * exactly equal strings, whitespace included.
         */
        public boolean checkAnswer(String[] actualOutput) {
            for (int i = 0; i < outputs.length; i++) {
                // consider possible answers one at a time
                if (actualOutput.length == outputs[i].length) {
                    int j = 0;
                    while (j < actualOutput.length
                            && actualOutput[j].equals(outputs[i][j]))
                        j++;
                    // we finished the whole thing without finding a mismatch,
                    // which means that we found a correct answer!
                    if (j == actualOutput.length)
                        return true;
                }
            }
            // whoops, we went through all the possible answers and didn't find
            // a match
            return false;
        }
    }

}
