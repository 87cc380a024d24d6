/*
 * Column model that renders a column definition in buildGrammar from its data type, length,
 * precision, scale, computed expression and nullable flag. compareTo only checks the argument's
 * type. Getters and setters hold the raw column attributes.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseColumn;

import java.util.List;
import java.util.Locale;

/**
 * Sybase Column
 */
public class SybaseaseColumn extends AbstractSybaseColumn {

    public SybaseaseColumn(SybaseaseSchema schema) {
        super(schema);
    }

    private int colId;

    private int status;

    private long length;
    private int prec;
    private int scale;
    private int computedCol;
    private int encrType;
    private int encrLen;
    private int encrKeyId;
    private String encrKeyDb;
    private int lobCompLvl;

    private int ident;
    private int allowNulls;

    /**
     * When not blank, buildGrammar writes this expression after the column name in place of the
     * type and the NOT NULL clause.
     */
    private String computeExpr;

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // A null type fails with IllegalArgumentException before anything is built. Because this
        // check comes first, computed columns need a type too.
        String dataType = this.getDataType();
        if (dataType == null) {
            throw new IllegalArgumentException("DataType is null");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(this.getGrammarColumnName()).append(" ");

        // A computed column returns early as the name, a space and its expression, with no type or
        // NOT NULL part.
        if (StringUtils.isNotBlank(this.getComputeExpr())) {
            return sb.append(this.getComputeExpr());
        }

        // Matching ignores case and surrounding blanks through Locale.ROOT upper-casing, but the
        // output keeps dataType as given, so varchar with length 20 renders varchar(20).
        String upperType = dataType.trim().toUpperCase(Locale.ROOT);
        switch(upperType) {
            case "BINARY":
            case "VARBINARY":
            case "CHAR":
            case "VARCHAR":
            case "NCHAR":
            case "NVARCHAR":
                sb.append(dataType).append("(").append(this.getLength()).append(")");
                break;
            case "NUMERIC":
            case "DECIMAL":
                sb.append(dataType).append("(").append(this.getPrec());
                // Scale is written only when it is 0 or more: precision 10 with scale 2 gives
                // DECIMAL(10,2), while scale -1 gives DECIMAL(10).
                if (this.getScale() > -1) {
                    sb.append(",").append(this.getScale());
                }
                sb.append(")");
            break;
            // The identity form is rewritten as NUMERIC plus a lowercase identity suffix, so
            // precision 10 and scale 0 give NUMERIC(10,0) identity.
            case "NUMERIC IDENTITY":
                sb.append("NUMERIC(").append(this.getPrec());
                if (this.getScale() > -1) {
                    sb.append(",").append(this.getScale());
                }
                sb.append(") identity");
                break;
            // Any other type, such as INT, is written as given with no size.
            default:
                sb.append(dataType);
                break;
        }

        // Only the exact value NO adds NOT NULL; any other value, null included, adds no
        // nullability clause.
        if ("NO".equals(this.getNullable())) {
            sb.append(" NOT NULL");
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn o) {
        // Any other column class throws UnmatchedObjectTypeException, while a matching one returns
        // null rather than a list.
        if (!(o instanceof SybaseaseColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public int getColId() {
        return colId;
    }

    public void setColId(int colId) {
        this.colId = colId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getPrec() {
        return prec;
    }

    public void setPrec(int prec) {
        this.prec = prec;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getComputedCol() {
        return computedCol;
    }

    public void setComputedCol(int computedCol) {
        this.computedCol = computedCol;
    }

    public int getEncrType() {
        return encrType;
    }

    public void setEncrType(int encrType) {
        this.encrType = encrType;
    }

    public int getEncrLen() {
        return encrLen;
    }

    public void setEncrLen(int encrLen) {
        this.encrLen = encrLen;
    }

    public int getEncrKeyId() {
        return encrKeyId;
    }

    public void setEncrKeyId(int encrKeyId) {
        this.encrKeyId = encrKeyId;
    }

    public String getEncrKeyDb() {
        return encrKeyDb;
    }

    public void setEncrKeyDb(String encrKeyDb) {
        this.encrKeyDb = encrKeyDb;
    }

    public int getLobCompLvl() {
        return lobCompLvl;
    }

    public void setLobCompLvl(int lobCompLvl) {
        this.lobCompLvl = lobCompLvl;
    }

    public int getIdent() {
        return ident;
    }

    public void setIdent(int ident) {
        this.ident = ident;
    }

    public int getAllowNulls() {
        return allowNulls;
    }

    public void setAllowNulls(int allowNulls) {
        this.allowNulls = allowNulls;
    }

    public String getComputeExpr() {
        return computeExpr;
    }

    public void setComputeExpr(String computeExpr) {
        this.computeExpr = computeExpr;
    }

}
