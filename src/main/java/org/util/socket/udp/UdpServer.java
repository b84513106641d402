/*
 * An empty class with no fields or methods.
 */
package org.util.socket.udp;

public class UdpServer {
}
