// Stand-in for the workflow framework's file-name filter: '*' matches any run of characters, '?' one.
package com.minozo.mdw.common.utilities.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class WildcardFilenameFilter implements FilenameFilter {

    private final Pattern pattern;

    public WildcardFilenameFilter(String wildcard) {
        StringBuilder regex = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        pattern = Pattern.compile(regex.toString());
    }

    public boolean accept(File dir, String name) {
        return pattern.matcher(name).matches();
    }
}
