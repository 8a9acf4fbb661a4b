import java.util.Scanner;

/* A right program for the problem "sum": prints the sum of two numbers. */
class Sum {

	public static void main(String[] args) {
		Scanner in = new Scanner(System.in);
		// The two numbers may be split by any whitespace; an int sum wraps on overflow.
		System.out.println(in.nextInt() + in.nextInt());
	}

}
