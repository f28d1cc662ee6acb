/*
 * Stand-in for the STOMP client's message type that client/CometHandler names under its
 * obfuscated name. The real library cannot be named; nothing implements or calls CometHandler.
 */
package h.a.a;

public class d_2 {
}
