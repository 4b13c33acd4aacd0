// Stand-in for the workflow framework's string helper.
package com.minozo.mdw.common.utilities;

public class StringHelper {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
