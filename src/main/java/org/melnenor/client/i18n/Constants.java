/*
 * Declares an empty final class with no members.
 */
package org.melnenor.client.i18n;

public final class Constants {

}
