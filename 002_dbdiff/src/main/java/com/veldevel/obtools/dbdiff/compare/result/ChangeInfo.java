/*
 * Immutable record of one change made to an object, made of a level (INFO or WARN), a kind
 * (DISCARD or CONVERT), a detail text and an optional extra text; each enum carries a numeric code
 * and a label.
 */
package com.veldevel.obtools.dbdiff.compare.result;

public class ChangeInfo {
    private final ChangeType type;
    private final ChangeLevel level;
    private final String detail;
    private final String extra;

    /**
     * Takes the level before the type, the reverse of the field order, and leaves extra null.
     */
    public ChangeInfo(ChangeLevel level, ChangeType type, String detail) {
        this(level, type, detail, null);
    }

    public ChangeInfo(ChangeLevel level, ChangeType type, String detail, String extra) {
        this.level = level;
        this.type = type;
        this.detail = detail;
        this.extra = extra;
    }

    public ChangeType getType() {
        return type;
    }

    public ChangeLevel getLevel() {
        return level;
    }

    public String getDetail() {
        return detail;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Codes are 0 for DISCARD and 1 for CONVERT, and desc holds the matching label.
     */
    public enum ChangeType {
        DISCARD(0, "丢弃"),
        CONVERT(1, "转换");

        private final int code;
        private final String desc;

        ChangeType(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Codes are 0 for INFO and 1 for WARN, so ordering by code puts INFO first.
     */
    public enum ChangeLevel {
        INFO(0, "提示"),
        WARN(1, "警告");
        private final int code;
        private final String desc;

        ChangeLevel(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
