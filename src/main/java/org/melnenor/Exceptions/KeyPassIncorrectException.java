/*
 * An empty checked exception type that adds nothing to Exception.
 */
package org.melnenor.Exceptions;

public class KeyPassIncorrectException extends Exception {

}
