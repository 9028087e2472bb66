/*
 * Base class whose clone() throws CloneNotSupportedException, refusing copies.
 */
package app.geo.core;

public class NonCloneable {

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
