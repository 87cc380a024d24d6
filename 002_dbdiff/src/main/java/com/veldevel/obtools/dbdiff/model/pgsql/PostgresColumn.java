/*
 * Turns one PostgreSQL column's information_schema values into a column definition for table DDL.
 * buildGrammar writes the name, then either a serial type or the type from buildColumnType, then
 * the collation, at most one of a generated expression, an identity clause or a default, and
 * finally NOT NULL. buildColumnType rebuilds the declared type from the separate length,
 * precision, array, user-defined and PostGIS fields. The linked PostgresSequence objects decide
 * the serial and identity cases, and the other fields are plain values set before building.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * PostgreSQL column, with the columns of information_schema.columns. The data type is the
 * information_schema spelling (e.g. "character varying"); buildGrammar adds the length, precision
 * or element type back.
 */
public class PostgresColumn extends AbstractColumn {
    /**
     * A column whose default draws from its own sequence is written with the serial type of the
     * same width, which creates that sequence again.
     */
    private static final Map<String, String> SERIAL_TYPE_MAPPING = new HashMap<>();

    static {
        // The map is keyed by the information_schema type name, so only these three integer widths
        // can become serial types, and numeric or other types never do.
        SERIAL_TYPE_MAPPING.put("smallint", "smallserial");
        SERIAL_TYPE_MAPPING.put("integer", "serial");
        SERIAL_TYPE_MAPPING.put("bigint", "bigserial");
    }

    private Integer characterMaximumLength;
    private Integer characterOctetLength;
    private Integer numericPrecision;
    private Integer numericPrecisionRadix;
    private Integer numericScale;
    private Integer datetimePrecision;
    private String characterSetCatalog;
    private String characterSetSchema;
    private String characterSetName;
    private String collationCatalog;
    private String collationSchema;
    private String collationName;
    private String udtName;
    private String isSelfReferencing;
    private String isIdentity;
    private String identityGeneration;
    private String isGenerated;
    private String generationExpression;
    private String isUpdatable;
    /**
     * Written after dataType inside the parentheses of the PostGIS type.
     */
    private Integer srid;
    private Integer coordDimension;
    private String gisType;
    /**
     * Only whether it is set matters here: together with an integer type and a nextval( default,
     * it turns the column into a serial type.
     */
    private PostgresSequence sequence;
    /**
     * Supplies the identity options text, and is read only when isIdentity is "YES".
     */
    private PostgresSequence identityExpr;

    public PostgresColumn(PostgresSchema schema) {
        super(schema);
    }

    /**
     * Builds "name type [COLLATE c] [GENERATED ...] [DEFAULT d] [NOT NULL]". Only "NO" in
     * nullable gives NOT NULL.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append(getGrammarColumnName()).append(" ");
        String columnDefault = getColumnDefault();
        // Null for every type outside the three integer widths, which sends the column to
        // buildColumnType.
        String serialType = SERIAL_TYPE_MAPPING.get(getDataType());
        // All four conditions must hold. Example: integer with a linked sequence and default
        // nextval('t_id_seq'::regclass) writes "serial", while the same default on a column with
        // no linked sequence keeps integer with DEFAULT nextval(...).
        if (getSequence() != null && serialType != null
                && StringUtils.isNotBlank(columnDefault) && columnDefault.startsWith("nextval(")) {
            sb.append(serialType);
            // Clearing the local copy keeps the DEFAULT branch below from writing the nextval call
            // that the serial type already implies. The stored default is left unchanged.
            columnDefault = null;
        } else {
            sb.append(buildColumnType());
        }
        // A blank name adds nothing, and a set name is passed through wrap.
        if (StringUtils.isNotBlank(getCollationName())) {
            sb.append(" COLLATE ").append(wrap(getCollationName()));
        }
        // The chain writes at most one of generated, identity and default, in that priority,
        // because PostgreSQL allows no DEFAULT on a generated or identity column. A generated flag
        // without an expression falls through to the identity and default checks.
        if ("ALWAYS".equals(getIsGenerated()) && StringUtils.isNotBlank(getGenerationExpression())) {
            sb.append(" GENERATED ALWAYS AS (").append(getGenerationExpression()).append(") STORED");
        } else if ("YES".equals(getIsIdentity()) && getIdentityExpr() != null) {
            // identityGeneration, such as "BY DEFAULT" or "ALWAYS", is followed directly by the
            // sequence's identity text, with no space added here.
            sb.append(" GENERATED ").append(getIdentityGeneration()).append(getIdentityExpr().buildIdentityGrammar());
        } else if (StringUtils.isNotBlank(columnDefault)) {
            sb.append(" DEFAULT ").append(columnDefault);
        }
        if ("NO".equals(getNullable())) {
            sb.append(" NOT NULL");
        }
        return sb;
    }

    /**
     * The declared type: "character varying(20)", "numeric(10,2)", "timestamp(3) without time
     * zone", the element type plus "[]" for an ARRAY, the type name for a USER-DEFINED type, and
     * geometry(POINT,4326) for a PostGIS column.
     */
    public String buildColumnType() {
        String dataType = getDataType();
        // The PostGIS check comes first, so it wins over USER-DEFINED. Example: gisType
        // "GEOMETRY", dataType "POINT" and srid 4326 give "geometry(POINT,4326)".
        if (StringUtils.isNotBlank(getGisType())) {
            return getGisType().toLowerCase(Locale.ROOT) + "(" + dataType + "," + getSrid() + ")";
        }
        if ("USER-DEFINED".equals(dataType)) {
            // The type's own name from udt_name is used, with no schema prefix.
            return getUdtName();
        }
        if ("ARRAY".equals(dataType) && getUdtName() != null) {
            // Only one leading underscore is stripped, e.g. "_int4" becomes "int4[]". An ARRAY
            // with no udtName skips this branch, and the switch default writes it as the bare text
            // ARRAY.
            return getUdtName().replaceFirst("^_", "") + "[]";
        }
        switch (dataType) {
            case "character varying":
            case "character":
            case "bit":
            case "bit varying":
                // Example: length 20 gives "character varying(20)", and a null or zero length
                // gives the bare type, as for an unbounded varchar.
                return isPositive(getCharacterMaximumLength()) ? dataType + "(" + getCharacterMaximumLength() + ")" : dataType;
            case "numeric":
                if (!isPositive(getNumericPrecision())) {
                    return dataType;
                }
                // Example: precision 10 with scale 2 gives "numeric(10,2)", and with a null scale
                // it gives "numeric(10,0)". A null or zero precision gives unconstrained numeric.
                return dataType + "(" + getNumericPrecision() + "," + (getNumericScale() == null ? 0 : getNumericScale()) + ")";
            case "time without time zone":
            case "time with time zone":
            case "timestamp without time zone":
            case "timestamp with time zone":
                // Only null skips the precision here, so precision 0 is written, unlike in the
                // length and numeric cases.
                if (getDatetimePrecision() == null) {
                    return dataType;
                }
                int space = dataType.indexOf(' ');
                // The precision goes after the first word: "timestamp with time zone" with
                // precision 3 becomes "timestamp(3) with time zone". Every label in this group
                // contains a space, so indexOf finds one.
                return dataType.substring(0, space) + "(" + getDatetimePrecision() + ")" + dataType.substring(space);
            default:
                return dataType;
        }
    }

    /**
     * Null-safe test that treats null, zero and negative values as no size given.
     */
    private static boolean isPositive(Integer value) {
        return value != null && value > 0;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn that) {
        if (!(that instanceof PostgresColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // Only the class is compared, and a matching column returns null.
        return null;
    }

    public Integer getCharacterMaximumLength() {
        return characterMaximumLength;
    }

    public void setCharacterMaximumLength(Integer characterMaximumLength) {
        this.characterMaximumLength = characterMaximumLength;
    }

    public Integer getCharacterOctetLength() {
        return characterOctetLength;
    }

    public void setCharacterOctetLength(Integer characterOctetLength) {
        this.characterOctetLength = characterOctetLength;
    }

    public Integer getNumericPrecision() {
        return numericPrecision;
    }

    public void setNumericPrecision(Integer numericPrecision) {
        this.numericPrecision = numericPrecision;
    }

    public Integer getNumericPrecisionRadix() {
        return numericPrecisionRadix;
    }

    public void setNumericPrecisionRadix(Integer numericPrecisionRadix) {
        this.numericPrecisionRadix = numericPrecisionRadix;
    }

    public Integer getNumericScale() {
        return numericScale;
    }

    public void setNumericScale(Integer numericScale) {
        this.numericScale = numericScale;
    }

    public Integer getDatetimePrecision() {
        return datetimePrecision;
    }

    public void setDatetimePrecision(Integer datetimePrecision) {
        this.datetimePrecision = datetimePrecision;
    }

    public String getCharacterSetCatalog() {
        return characterSetCatalog;
    }

    public void setCharacterSetCatalog(String characterSetCatalog) {
        this.characterSetCatalog = characterSetCatalog;
    }

    public String getCharacterSetSchema() {
        return characterSetSchema;
    }

    public void setCharacterSetSchema(String characterSetSchema) {
        this.characterSetSchema = characterSetSchema;
    }

    public String getCharacterSetName() {
        return characterSetName;
    }

    public void setCharacterSetName(String characterSetName) {
        this.characterSetName = characterSetName;
    }

    public String getCollationCatalog() {
        return collationCatalog;
    }

    public void setCollationCatalog(String collationCatalog) {
        this.collationCatalog = collationCatalog;
    }

    public String getCollationSchema() {
        return collationSchema;
    }

    public void setCollationSchema(String collationSchema) {
        this.collationSchema = collationSchema;
    }

    public String getCollationName() {
        return collationName;
    }

    public void setCollationName(String collationName) {
        this.collationName = collationName;
    }

    public String getUdtName() {
        return udtName;
    }

    public void setUdtName(String udtName) {
        this.udtName = udtName;
    }

    public String getIsSelfReferencing() {
        return isSelfReferencing;
    }

    public void setIsSelfReferencing(String isSelfReferencing) {
        this.isSelfReferencing = isSelfReferencing;
    }

    public String getIsIdentity() {
        return isIdentity;
    }

    public void setIsIdentity(String isIdentity) {
        this.isIdentity = isIdentity;
    }

    public String getIdentityGeneration() {
        return identityGeneration;
    }

    public void setIdentityGeneration(String identityGeneration) {
        this.identityGeneration = identityGeneration;
    }

    public String getIsGenerated() {
        return isGenerated;
    }

    public void setIsGenerated(String isGenerated) {
        this.isGenerated = isGenerated;
    }

    public String getGenerationExpression() {
        return generationExpression;
    }

    public void setGenerationExpression(String generationExpression) {
        this.generationExpression = generationExpression;
    }

    public String getIsUpdatable() {
        return isUpdatable;
    }

    public void setIsUpdatable(String isUpdatable) {
        this.isUpdatable = isUpdatable;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    public Integer getCoordDimension() {
        return coordDimension;
    }

    public void setCoordDimension(Integer coordDimension) {
        this.coordDimension = coordDimension;
    }

    public String getGisType() {
        return gisType;
    }

    public void setGisType(String gisType) {
        this.gisType = gisType;
    }

    public PostgresSequence getSequence() {
        return sequence;
    }

    public void setSequence(PostgresSequence sequence) {
        this.sequence = sequence;
    }

    public PostgresSequence getIdentityExpr() {
        return identityExpr;
    }

    public void setIdentityExpr(PostgresSequence identityExpr) {
        this.identityExpr = identityExpr;
    }
}
