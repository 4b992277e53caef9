package QMobileEngine;

import java.util.Random;

public class Rand {

	private Random random = new Random();

	// a random int from min to max, both included
	public int rand(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

}
