/*
 * Declares an empty public class with no members beyond the default constructor.
 */
package org.melnenor.client.temp;

public class behind {
}
