/*
 * An empty final class in this package; it declares no fields, constructors or methods.
 */
package com.melbenix.goodnightalarmclock;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {}
