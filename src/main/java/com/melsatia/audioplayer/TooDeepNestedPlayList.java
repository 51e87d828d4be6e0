/*
 * Declares a package-private checked exception that adds no fields or methods to Exception.
 */
package com.melsatia.audioplayer;

class TooDeepNestedPlayList extends Exception {
}
