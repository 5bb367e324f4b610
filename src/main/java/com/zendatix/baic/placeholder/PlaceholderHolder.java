/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.zendatix.baic.placeholder;

public class PlaceholderHolder {
}
