/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private. Names a cached picture by its URI's hash code.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

public final class HashCodeFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String uri) {
        return String.valueOf(uri.hashCode());
    }
}
