/* A program that never ends. */
class Forever {

	public static void main(String[] args) throws InterruptedException {
		// Never returns, so only the checker's time limit can end it.
		Thread.sleep(Long.MAX_VALUE);
	}

}
