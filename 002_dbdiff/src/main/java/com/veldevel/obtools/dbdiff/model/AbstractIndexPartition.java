/*
 * Base type for index partition models: it adds nothing to AbstractPartition's type and template
 * maps and only fixes the comparison type.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.model.base.IGrammar;

public abstract class AbstractIndexPartition extends AbstractPartition implements IGrammar, IComparable<AbstractIndexPartition> {
	/**
	 * schema constructor
	 *
	 * @param schema owning schema
	 */
	public AbstractIndexPartition(AbstractSchema schema) {
		super(schema);
	}
}
