/*
 * Produces a rising series of random ints: the range up to _max is cut into _denominator equal
 * slots, and each nextInt call returns a value inside the next slot, with the offset drawn from a
 * seeded SHA1PRNG SecureRandom. The counters are static, so every instance shares them, and init
 * resets them; init must run before nextInt.
 */
package org.melnenor.security.random;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class IncreasePRNG implements PRNGInf {
	static int _max = 10000;
	static int _denominator=128;

	static int lastValue = 0;
	static int area = 0;

	SecureRandom sr = null;

	public void init(int seed) {
		lastValue = 0;
		area = 0;
		try {
			sr = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		sr.setSeed(seed);
	}

	public void setRandMax(int max) {
		_max = max;
	}
	
	public void setDenominator(int denominator){
		if(denominator>0){
			_denominator=denominator;
		}
	}

	public int nextInt() {
		// Example: _max 100000 and _denominator 128 give slots 781 wide, so the third call returns
		// 1562 plus 0 to 780.
		int inteval = _max / _denominator;
		lastValue = area * inteval + sr.nextInt(inteval);
		area++;
		return lastValue;
	}

	public int nextInt2() {
		int inteval = _max / (_denominator*2);
		lastValue = area * inteval + sr.nextInt(inteval);
		area++;
		return lastValue;
	}

	public static void main(String[] args) {
		IncreasePRNG prng = new IncreasePRNG();
		prng.setRandMax(100000);
		prng.setDenominator(128);
		prng.init(1234567890);
		for (int i = 0; i < 128; i++) {
			System.out.print(prng.nextInt() + "  ");
		}

	}

}
