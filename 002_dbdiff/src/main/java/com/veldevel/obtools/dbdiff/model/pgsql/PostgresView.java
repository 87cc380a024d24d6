/*
 * Holds a PostgreSQL view's stored query and owner and turns the query into a CREATE OR REPLACE
 * VIEW statement. buildDefinition qualifies the name through the inherited
 * getDefinitionSchemaObjectName, places the stored query after AS and closes it with terminate.
 * compareTo only guards against another dialect's view.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractView;

import java.util.List;

/**
 * PostgreSQL中的视图是一种逻辑结构，显示从一个或多个表中选择的列。 它可以包括所有行或选择性行。
 * 视图不是物理地存在的，因此它们不额外占用任何磁盘空间。
 */
public class PostgresView extends AbstractView {
    private String viewName;
    private String viewOwner;
    /**
     * The view's SELECT text, emitted verbatim after AS; viewOwner is not read by buildDefinition.
     */
    private String definition;

    public PostgresView(PostgresSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder(256);
        // OR REPLACE lets the statement run against a database where a view of that name already
        // exists.
        sb.append("CREATE OR REPLACE");
        // The view is named from the object name, not from the viewName field.
        sb.append(" VIEW ").append(this.getDefinitionSchemaObjectName());
        // Need AS or else syntax error
        sb.append(" AS");
        // The query starts on its own line and is copied without changes or escaping.
        sb.append("\n").append(this.getDefinition());

        // Always a one-element list holding a single create definition keyed by the simple object
        // name.
        return Lists.newArrayList(new ObjectDefine[] {
                new CreateObjectDefine(ObjectType.VIEW, this.getSimpleObjectName(), this.terminate(sb))
        });
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView that) {
        // Any other view class raises UnmatchedObjectTypeException; a PostgresView gets null.
        if (!(that instanceof PostgresView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getViewOwner() {
        return viewOwner;
    }

    public void setViewOwner(String viewOwner) {
        this.viewOwner = viewOwner;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
