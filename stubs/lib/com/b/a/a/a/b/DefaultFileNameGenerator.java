/*
 * Stand-in for Universal-Image-Loader (package com.b.a in the app's code), which no registry serves
 * under that name. Names a cached picture by its URI's hash code.
 */
package com.b.a.a.a.b;

public final class DefaultFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String uri) {
        return String.valueOf(uri.hashCode());
    }
}
