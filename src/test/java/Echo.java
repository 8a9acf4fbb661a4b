import java.util.Scanner;

/* A wrong program for every shipped problem: prints its input back. */
class Echo {

	public static void main(String[] args) {
		Scanner in = new Scanner(System.in);
		// Reads to end of input, so every input line comes back unchanged.
		while (in.hasNextLine())
			System.out.println(in.nextLine());
	}

}
