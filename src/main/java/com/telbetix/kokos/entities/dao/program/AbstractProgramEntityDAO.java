package com.telbetix.kokos.entities.dao.program;

import com.telbetix.kokos.entities.dao.AbstractEntityDAO;

/**
 * Base of the DAOs that a program data source names: they compute the slices in Java, without a
 * store behind them.
 */
public abstract class AbstractProgramEntityDAO extends AbstractEntityDAO {
}
