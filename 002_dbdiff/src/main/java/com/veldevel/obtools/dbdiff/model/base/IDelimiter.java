package com.veldevel.obtools.dbdiff.model.base;

public interface IDelimiter {

    /**
     * 将输入的 CharSequence 包装成带分隔符的格式。
     * 输出格式如下：
     *
     * <pre>
     * DELIMITER //
     * [输入内容]
     * //
     * DELIMITER ;
     * </pre>
     *
     * @param ch 输入的字符序列
     * @return 包装后的字符串
     */
    default String delimit(CharSequence ch) {
        // The input is wrapped as is, with no check for an existing "//". The result has no
        // trailing newline after "DELIMITER ;".
        StringBuilder wb = new StringBuilder();
        wb.append("DELIMITER //\n").append(ch);
        return wb.append("\n//\nDELIMITER ;").toString();
    }
}
