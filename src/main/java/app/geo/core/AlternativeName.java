package app.geo.core;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Another name of a place in a language: the key is the language, the value the name.
 */
class AlternativeName {
    @SerializedName("name")
    String name;
    @SerializedName("language")
    String language;

    /**
     * Null fields read as empty strings. Equality below compares the raw fields, so a null
     * language and an empty one are not equal.
     */
    String getKey() {
        return StringUtils.orEmpty(language);
    }

    String getValue() {
        return StringUtils.orEmpty(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlternativeName && Objects.equals(name, ((AlternativeName) o).name)
                && Objects.equals(language, ((AlternativeName) o).language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, language);
    }
}
