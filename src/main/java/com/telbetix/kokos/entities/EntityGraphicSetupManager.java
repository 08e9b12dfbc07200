package com.telbetix.kokos.entities;

import com.telbetix.kokos.entities.dao.program.GraphicShapeEntityDAO.GraphicShape;

/**
 * @class EntityGraphicSetupManager
 *        Graphic setup of the entity classes
 */
public class EntityGraphicSetupManager {

	/** Tables of values (V2): few codes, picked from a combo box. */
	private static final String VALUES_TABLE_TYPE = "V2";
	/** Lists (JL): several objects of the class in the parameter. */
	private static final String LIST_TYPE = "JL";

	/**
	 * The shape that selects objects of a class: a combo box for tables of values, an autocomplete
	 * for any other class, and their multiple form for a list of such objects.
	 */
	public static GraphicShape getEntityGraphicShape(String entityType, String entityParameter) throws Exception {
		if (LIST_TYPE.equals(entityType)) {
			String itemType = entityParameter.length() > 1 ? entityParameter.substring(0, 2) : entityParameter;
			return VALUES_TABLE_TYPE.equals(itemType) ? GraphicShape.Cml : GraphicShape.Aml;
		}
		return VALUES_TABLE_TYPE.equals(entityType) ? GraphicShape.Cmb : GraphicShape.Acp;
	}
}
