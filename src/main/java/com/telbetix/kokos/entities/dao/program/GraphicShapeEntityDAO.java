package com.telbetix.kokos.entities.dao.program;

/**
 * The graphic shapes of an entity class, i.e. the UI component that selects its objects.
 */
public class GraphicShapeEntityDAO {

    /**
     * Named as the components they stand for: autocomplete (Acp) and combo box (Cmb), each also
     * for several values (Aml, Cml).
     */
    public enum GraphicShape {
        Acp,
        Aml,
        Cmb,
        Cml
    }
}
