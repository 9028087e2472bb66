/*
 * Defines an unchecked exception type with no added fields or constructors.
 */
package app.geo.core;

public class RequestException extends RuntimeException {
}
