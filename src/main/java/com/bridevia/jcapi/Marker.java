/*
 * Declares an empty, final, package-private class that has no members.
 */
package com.bridevia.jcapi;

final class Marker {
}
