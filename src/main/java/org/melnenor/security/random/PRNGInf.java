/*
 * Contract for a seedable int source: init it with a seed, optionally set an upper bound, then
 * draw values.
 */
package org.melnenor.security.random;

public interface PRNGInf {
	public void init(int seed);
	public void setRandMax(int max);
	public int nextInt();
	
}
