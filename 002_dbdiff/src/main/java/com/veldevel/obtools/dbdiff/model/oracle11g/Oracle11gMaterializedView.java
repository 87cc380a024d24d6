/*
 * Produces the CREATE MATERIALIZED VIEW statement from three stored values: the defining query,
 * the refresh method and the refresh mode. buildDefinition writes the header line, the refresh
 * clause and the query in that order, then terminates the text. compareTo accepts only another
 * Oracle11gMaterializedView.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractMaterializedView;

import java.util.List;

/**
 * Oracle 11g materialized view model, as ALL_MVIEWS describes it. buildDefinition always yields
 * exactly one MVIEW CreateObjectDefine, keyed by the simple object name.
 */
public class Oracle11gMaterializedView extends AbstractMaterializedView {

    private String query;

    /**
     * COMPLETE, FAST, FORCE or NEVER.
     */
    private String refreshMethod;

    /**
     * DEMAND or COMMIT.
     */
    private String refreshMode;

    public Oracle11gMaterializedView(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE MATERIALIZED VIEW ").append(getDefinitionSchemaObjectName()).append("\n");
        // NEVER ignores the refresh mode and yields NEVER REFRESH; any other method is combined
        // with the mode, so FAST with COMMIT gives REFRESH FAST ON COMMIT.
        sb.append("NEVER".equals(refreshMethod) ? "NEVER REFRESH" : "REFRESH " + refreshMethod + " ON " + refreshMode);
        // The query is appended as stored after its own AS line. For example, COMPLETE, DEMAND and
        // query SELECT 1 FROM DUAL give the CREATE line, REFRESH COMPLETE ON DEMAND, AS, and then
        // the query, before terminate closes the text.
        sb.append("\nAS\n").append(query);
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.MVIEW, this.getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractMaterializedView source) {
        if (!(source instanceof Oracle11gMaterializedView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getRefreshMethod() {
        return refreshMethod;
    }

    public void setRefreshMethod(String refreshMethod) {
        this.refreshMethod = refreshMethod;
    }

    public String getRefreshMode() {
        return refreshMode;
    }

    public void setRefreshMode(String refreshMode) {
        this.refreshMode = refreshMode;
    }
}
