/*
 * A checked exception that adds nothing beyond what Exception itself provides.
 */
package jpos.PortComm;

public class CommException extends Exception {
}
