/*
 * Wraps a SearchLink in a value object whose equality and hash come from the wrapped link.
 * SearchLink receives a converter that builds these wrappers, and the private constructor leaves
 * that converter as the only way to create one.
 */
package app.geo.core;

public final class ValueWrapper {
    private SearchLink wrapped;

    static {
        // Registers with SearchLink when this class is initialized. ClassRegistry.register
        // can trigger that.
        SearchLink.setConverter(new Converter<ValueWrapper, SearchLink>() {
            @Override
            public ValueWrapper convert(SearchLink source) {
                return new ValueWrapper(source);
            }
        });
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires exactly this class, then compares the wrapped links.
        if (ValueWrapper.class != obj.getClass())
            return false;

        return wrapped.equals(((ValueWrapper) obj).wrapped);
    }

    @Override
    public int hashCode() {
        // A null link hashes to 31; otherwise the hash is 31 plus the link's hash.
        return 31 + ((wrapped == null) ? 0 : wrapped.hashCode());
    }

    private ValueWrapper(SearchLink rb) {
        wrapped = rb;
    }

}
