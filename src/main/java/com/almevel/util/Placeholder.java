/*
 * Declares an empty final class with no fields or methods.
 */
package com.almevel.util;

public final class Placeholder {
}
