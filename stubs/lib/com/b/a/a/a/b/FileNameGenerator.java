/*
 * Stand-in for Universal-Image-Loader (package com.b.a in the app's code), which no registry serves
 * under that name.
 */
package com.b.a.a.a.b;

public interface FileNameGenerator {
    String generate(String uri);
}
