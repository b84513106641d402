/*
 * An empty Observable subclass; observers use the inherited Observable methods.
 */
package org.util.socket.tcp;

import java.util.Observable;

public class BaseChannel extends Observable {
}
