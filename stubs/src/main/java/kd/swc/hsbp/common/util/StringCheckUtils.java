// Stand-in for the salary platform module's (kd.swc.hsbp) checks of names, numbers and codes.
package kd.swc.hsbp.common.util;

import java.util.List;

import kd.swc.hsbp.common.constants.BizItemConstants;

public class StringCheckUtils {
    private StringCheckUtils() {
    }

    /**
     * @return whether the name holds one of [ ] 【 】
     */
    public static boolean checkNameIsContainSpecialChar(String name) {
        return checkNameIsContainSpecialChar(name, BizItemConstants.SPECIAL_CHAR_LIST);
    }

    public static boolean checkNameIsContainSpecialChar(String name, List<String> specialChars) {
        return name != null && specialChars.stream().anyMatch(name::contains);
    }

    /**
     * @return whether the number holds a character that a Java name may not hold, a space
     *         included
     */
    public static boolean checkNumberIsContainJavaVariableForbidChar(String number) {
        return number != null && !number.chars().allMatch(Character::isJavaIdentifierPart);
    }

    /**
     * @return whether the text is English letters only, and not empty
     */
    public static boolean isEnglishChar(String text) {
        return text != null && text.matches("[A-Za-z]+");
    }
}
