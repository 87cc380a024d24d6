/*
 * Base for OceanBase MySQL synonyms, fixing the backtick as their quote character.
 */
package com.veldevel.obtools.dbdiff.model.obmysql;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;

public abstract class AbstractObMySqlSynonym extends AbstractSynonym {
  public AbstractObMySqlSynonym(AbstractSchema parent) {
    super(parent);
  }

  /**
   * Overrides the quote character reported by the synonym base.
   */
  @Override
  public String getQuotaCharacter() {
    return "`";
  }

}
