package com.telbetix.kokos.entities.dao.sql;

import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Returns a slice for each row of the result set, which the DAO closes. OAVs without a definition
 * are not read, as they are not selected.
 */
public class SQLEntitySliceIterator implements Iterator<EntitySlice> {

  private final EntitySliceDefinition def;
  private final List<String> oavList;
  private final ResultSet rs;
  /** The outcome of the last rs.next() not yet returned, or null when none is pending. */
  private Boolean hasRow = null;

  public SQLEntitySliceIterator(EntitySliceDefinition def, List<String> oavList, ResultSet rs) {
    this.def = def;
    this.oavList = oavList;
    this.rs = rs;
  }

  @Override
  public boolean hasNext() {
    if (hasRow == null) {
      try {
        hasRow = rs.next();
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    }
    return hasRow;
  }

  @Override
  public EntitySlice next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    hasRow = null;
    EntitySlice slice = new EntitySlice();
    try {
      for (String oavName : oavList) {
        OavDefinition oavDef = def.getOavs().get(oavName);
        if (oavDef != null) {
          Object value = rs.getObject(oavDef.getMapping().asColumnField().getColumnName());
          slice.getOavs().put(oavName, new EntityOav(oavDef.getEntityType(), oavDef.getEntityParameter(), value));
          if (oavName.equals(def.getKeyOav()) && value != null) {
            slice.setCode(value.toString());
          }
        }
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    return slice;
  }
}
