/*
 * Empty class with no members and nothing to run.
 */
package org.melnenor.security.test;


public class TestHex {

}
