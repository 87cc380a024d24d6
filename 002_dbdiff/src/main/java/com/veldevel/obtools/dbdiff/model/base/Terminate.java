package com.veldevel.obtools.dbdiff.model.base;

public interface Terminate {

    /**
     * 将给定的字符序列转换为以 「;」 结尾的字符串。输入字符串将被处理为：
     * <ul>
     *   <li>如果输入字符串（忽略首尾空白）已经以 「;」结尾，则直接返回原字符串</li>
     *   <li>否则在末尾添加 「;」后返回</li>
     * </ul>
     *
     * @param ch 输入的字符序列
     * @return 以 「;」 结尾的字符串
     */
    default String terminate(CharSequence ch) {
        String text = String.valueOf(ch);
        // The check ignores surrounding whitespace, but the original text is returned. "a; " comes
        // back unchanged, "a " becomes "a ;", and null input yields "null;".
        if (text.trim().endsWith(";")) {
            return text;
        }
        return text + ";";
    }

    /**
     * 判断当前对象是否需要添加结束符。
     * 默认结果为：是
     *
     * @return 如果需要添加结束符，则返回 true；否则返回 false
     */
    default boolean needTerminated() {
        return true;
    }
}
