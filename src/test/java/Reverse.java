import java.util.Scanner;

/* A right program for the problem "reverse": prints each line backwards. */
class Reverse {

	public static void main(String[] args) {
		Scanner in = new Scanner(System.in);
		// One reversed output line per input line, until end of input.
		while (in.hasNextLine())
			System.out.println(new StringBuilder(in.nextLine()).reverse());
	}

}
