import java.util.Scanner;

/* A right program for the problem "sum" that first writes more to standard error than a pipe holds. */
class Noisy {

	public static void main(String[] args) {
		Scanner in = new Scanner(System.in);
		// Written before reading input, so the answer comes only after all this error output is
		// taken.
		System.err.print("x".repeat(200000));
		System.out.println(in.nextInt() + in.nextInt());
	}

}
