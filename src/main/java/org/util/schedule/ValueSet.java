/*
 * A mutable pair of int fields, value and pos, visible only within its package.
 */
package org.util.schedule;

class ValueSet {

    public int value;
    public int pos;
}
