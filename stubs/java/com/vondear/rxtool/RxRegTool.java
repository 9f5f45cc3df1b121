// Stand-in for RxTool's RxRegTool (regular-expression checks).
package com.vondear.rxtool;

import java.util.regex.Pattern;

public class RxRegTool {
    private static final String DATE = "(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])";
    /** Mainland ID number: 18 characters (the last one a digit or X) or the old 15-digit form. */
    private static final Pattern ID_CARD = Pattern.compile(
            "[1-9]\\d{5}(18|19|20)\\d{2}" + DATE + "\\d{3}[\\dXx]|[1-9]\\d{7}" + DATE + "\\d{3}");

    public static boolean isIDCard(String input) {
        return input != null && ID_CARD.matcher(input).matches();
    }
}
