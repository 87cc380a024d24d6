/*
 * Replaces text only outside single-quoted sections.
 */
package com.veldevel.obtools.dbdiff.utils;

public class TextUtils {


    /**
     * 将 str 中不在单引号范围内的 target 替换成 replacement
     *
     * @param str
     * @param target
     * @param replacement
     * @return String
     */
    public static String replace(String str, String target, String replacement) {
        // One left-to-right pass toggles on each single quote and copies quoted text as is.
        // Outside quotes it swaps each match and jumps past it without rescanning: replace("a='a'
        // a", "a", "b") gives "b='a' b". An empty target never matches.
        StringBuilder res = new StringBuilder();
        boolean flag = false; // 当前是否在单引号内
        for (int i = 0; i < str.length(); ) {
            // 遇到单引号时切换状态
            if (str.charAt(i) == '\'') {
                flag = !flag;
                res.append(str.charAt(i++));
            } else if (flag) { // 如果在''中,则不进行替换
                res.append(str.charAt(i++));
            } else if (!target.isEmpty() && isMatch(str, i, target)) {
                i += target.length();
                res.append(replacement);
            } else {
                res.append(str.charAt(i++));
            }

        }
        return res.toString();
    }


    /**
     * Returns false when target would run past the end of str.
     */
    private static boolean isMatch(String str, int pos, String target) {

        for (int i = 0; i < target.length(); i++) {
            if (i + pos >= str.length() || str.charAt(i + pos) != target.charAt(i)) {
                return false;
            }
        }
        return true;
    }

}
