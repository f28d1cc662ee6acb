/*
 * Stand-in for the STOMP client's frame type that client/CometHandler names under its
 * obfuscated name. The real library cannot be named; nothing implements or calls CometHandler.
 */
package h.a.a.g;

public class b_2 {
}
