// Stand-in for an unknown third-party raw-JSON text type (obfuscated name org.b.c_2) that
// RawTextSerializer writes through toString(); nothing in the app creates one.
package org.b;

public class c_2 {
}
