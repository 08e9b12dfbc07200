/*
 * Holds a table as an ordered list of column definitions and a list of rows, where each row maps
 * cell names to cells. The type it reports is the EXB description.
 */
package com.telbetix.kokos.sdk.model.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Read back from the printed JSON too, where "type" and "uiPopup" are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TelbetixTable extends TelbetixDataStructure {

    /**
     * Both lists start empty, so a table filled by no setter still has non-null columns and rows.
     * Each setter replaces the list object outright.
     */
    private List<TelbetixColumn> columns = new ArrayList<>();
    private List<TelbetixRow> rows = new ArrayList<>();

    public TelbetixTable() {
    }

    @Override
    public String getType() {
        return TelbetixDataStructureType.EXB.getDescription();
    }

    public List<TelbetixColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<TelbetixColumn> columns) {
        this.columns = columns;
    }

    public List<TelbetixRow> getRows() {
        return rows;
    }

    public void setRows(List<TelbetixRow> rows) {
        this.rows = rows;
    }
}
