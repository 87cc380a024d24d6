/*
 * Builds the CREATE TABLESPACE statement for an Oracle 11g tablespace from catalog values held by
 * the base class and a list of FileSpecification entries. buildDefinition writes one statement in
 * a fixed order: optional BIGFILE, a TEMPORARY or UNDO keyword, the name, a TEMPFILE or DATAFILE
 * list with size and autoextend per file, then BLOCKSIZE and LOGGING for permanent tablespaces.
 * The result is one CreateObjectDefine, and compareTo only checks that the other model has the
 * same class.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablespace;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablespace;

import java.util.Iterator;
import java.util.List;

/**
 * Oracle 11g tablespace model. The DDL names the tablespace kind from CONTENTS, lists its data
 * (or temp) files with size and autoextend, then block size and logging.
 */
public class Oracle11gTablespace extends AbstractOracleTablespace {

    public Oracle11gTablespace(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder("CREATE ");
        // Only the exact text "YES" adds BIGFILE; null, "NO" or a lowercase "yes" leave it out.
        if ("YES".equals(getBigfile())) {
            sb.append("BIGFILE ");
        }
        // CONTENTS: PERMANENT, TEMPORARY or UNDO
        String contents = getContents();
        // This flag picks both the kind keyword and TEMPFILE over DATAFILE. PERMANENT, null or any
        // other value writes no keyword, so Oracle creates a permanent tablespace.
        boolean isTemporary = "TEMPORARY".equals(contents);
        if (isTemporary || "UNDO".equals(contents)) {
            sb.append(contents).append(" ");
        }
        sb.append("TABLESPACE ").append(wrap(getObjectName()));
        Iterator<FileSpecification> iter = getFileSpecifications().iterator();
        // The file keyword is written once, and only when there is at least one file, so an empty
        // list yields just CREATE TABLESPACE and the name.
        if (iter.hasNext()) {
            sb.append(isTemporary ? " TEMPFILE" : " DATAFILE");
        }
        while (iter.hasNext()) {
            FileSpecification file = iter.next();
            // Single quotes inside the file name are doubled so it stays a valid SQL literal, e.g.
            // a'b.dbf becomes 'a''b.dbf'.
            sb.append("\n\t'").append(file.getFileName().replace("'", "''")).append("'");
            if (file.getBytes() != null) {
                // SIZE is the raw byte count with no K or M suffix, and a null size omits the
                // clause.
                sb.append(" SIZE ").append(file.getBytes());
            }
            if ("YES".equals(file.getAutoExtensible())) {
                sb.append(" AUTOEXTEND ON");
                // INCREMENT_BY counts blocks
                if (file.getIncrementBy() != null && getBlockSize() != null) {
                    // Example: an increment of 128 blocks with a block size of 8192 gives NEXT
                    // 1048576. If either value is missing, NEXT is dropped while AUTOEXTEND ON
                    // stays.
                    sb.append(" NEXT ").append(file.getIncrementBy() * getBlockSize());
                }
                // MAXSIZE sits inside the autoextend branch, so a file that does not autoextend
                // never gets it, even when maxBytes is set.
                if (file.getMaxBytes() != null) {
                    sb.append(" MAXSIZE ").append(file.getMaxBytes());
                }
            }
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        // BLOCKSIZE and LOGGING apply to permanent tablespaces only
        boolean isPermanent = !isTemporary && !"UNDO".equals(contents);
        if (isPermanent && getBlockSize() != null) {
            sb.append(" BLOCKSIZE ").append(getBlockSize());
        }
        // Any other logging value, including null, writes neither keyword.
        if (isPermanent && "LOGGING".equals(getLogging())) {
            sb.append(" LOGGING");
        } else if (isPermanent && "NOLOGGING".equals(getLogging())) {
            sb.append(" NOLOGGING");
        }
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TABLESPACE, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablespace raw) {
        // Comparing against any other tablespace type throws.
        if (!(raw instanceof Oracle11gTablespace)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // A matching class returns null rather than a list of differences, so callers must allow
        // for null.
        return null;
    }

    /**
     * One data or temp file of the tablespace, from DBA_DATA_FILES / DBA_TEMP_FILES.
     */
    public static class FileSpecification {
        private String fileName;
        private Long bytes;
        private String autoExtensible;
        private Long maxBytes;
        /**
         * Autoextend increment in blocks.
         */
        private Long incrementBy;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Long getBytes() {
            return bytes;
        }

        public void setBytes(Long bytes) {
            this.bytes = bytes;
        }

        public String getAutoExtensible() {
            return autoExtensible;
        }

        public void setAutoExtensible(String autoExtensible) {
            this.autoExtensible = autoExtensible;
        }

        public Long getMaxBytes() {
            return maxBytes;
        }

        public void setMaxBytes(Long maxBytes) {
            this.maxBytes = maxBytes;
        }

        public Long getIncrementBy() {
            return incrementBy;
        }

        public void setIncrementBy(Long incrementBy) {
            this.incrementBy = incrementBy;
        }
    }
}
