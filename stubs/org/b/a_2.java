// Stand-in for an unknown third-party raw-JSON value type (obfuscated name org.b.a_2) that
// RawValueSerializer writes through toString(); nothing in the app creates one.
package org.b;

public class a_2 {
}
