package com.zalmemex.turnbased.warsteps.utils;

import java.util.regex.Pattern;

/**
 * Stand-in for android.util.Patterns, so screens that also run on the desktop can check input.
 */
public class Patterns {

    /**
     * A plain e-mail address: a local part of letters, digits and ._%+- , an @, then two or more
     * dot-separated labels of letters, digits and hyphens, e.g. "user.name@mail.example".
     */
    public static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
}
