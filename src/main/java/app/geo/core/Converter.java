/*
 * Generic one-method mapping from an internal value to its public form.
 */
package app.geo.core;

public interface Converter<Public, Internal> {
    public Public convert(Internal internal);
}
