/*
 * Builds the CREATE OR REPLACE [PUBLIC] SYNONYM statement for an Oracle-style synonym and supplies
 * its display name. The synonym is public when owner is "PUBLIC". Names that carry DISTINCT_SUFFIX
 * have it removed both in the statement and in getSimpleObjectName. Owner and dbLink are plain
 * properties read during the build.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;

import java.util.List;

public abstract class AbstractOracleSynonym extends AbstractSynonym {

    /**
     * 用于区分 public synonym 名字的后缀，生成语句和名字时会去掉
     */
    protected static final String DISTINCT_SUFFIX = "__used_for_distinct_public";

    /**
     * The value "PUBLIC" marks a public synonym; any other value is written as the synonym's
     * schema prefix.
     */
    private String owner;
    private String dbLink;

    public AbstractOracleSynonym(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE");
        boolean isPublicSynonym = "PUBLIC".equals(getOwner());
        if (isPublicSynonym) {
            sb.append(" PUBLIC");
        }
        sb.append(" SYNONYM ");

        // Both schema prefixes are written when the global withSchema flag is set, or when the
        // synonym name equals the target table name; EMP FOR EMP becomes OWNER.EMP FOR TOWNER.EMP.
        boolean isWithSchema = super.getGlobal().withSchema();
        String objectName = getObjectName();
        if (objectName.endsWith(DISTINCT_SUFFIX)) {
            objectName = objectName.substring(0, objectName.length() - DISTINCT_SUFFIX.length());
        }
        boolean isTheSameName = StringUtils.equals(objectName, getTableName());

        if (!"PUBLIC".equals(getOwner()) && (isWithSchema || isTheSameName)) {
            sb.append(wrap(getOwner())).append(".");
        }
        sb.append(wrap(objectName)).append(" FOR ");

        // A blank table owner is left out even when prefixes are wanted, so only the bare table
        // name is written.
        if (StringUtils.isNotBlank(getTableOwner()) && (isWithSchema || isTheSameName)) {
            sb.append(wrap(getTableOwner())).append(".");
        }
        sb.append(wrap(getTableName()));
        // A non-blank db link is appended as @link after the target name.
        if (StringUtils.isNotBlank(getDbLink())) {
            sb.append("@").append(wrap(getDbLink()));
        }

        // The object type follows the same PUBLIC test, so public and private synonyms of the same
        // name are reported as different kinds.
        if (isPublicSynonym) {
            return Lists
                    .newArrayList(new CreateObjectDefine(ObjectType.PUBLIC_SYNONYM, getSimpleObjectName(),
                            terminate(sb)));
        }
        return Lists
                .newArrayList(new CreateObjectDefine(ObjectType.SYNONYM, getSimpleObjectName(),
                        terminate(sb)));
    }

    @Override
    public String getSimpleObjectName() {
        StringBuilder sb = new StringBuilder();
        // The display prefix is the schema name from the parent model, not the owner field used in
        // the statement.
        if (getGlobal().withSchema()) {
            sb.append(getSchemaName()).append(".");
        }
        String objectName = getObjectName();
        if (objectName.endsWith(DISTINCT_SUFFIX)) {
            objectName = objectName.substring(0, objectName.length() - DISTINCT_SUFFIX.length());
        }
        return sb.append(objectName).toString();
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDbLink() {
        return dbLink;
    }

    public void setDbLink(String dbLink) {
        this.dbLink = dbLink;
    }
}
