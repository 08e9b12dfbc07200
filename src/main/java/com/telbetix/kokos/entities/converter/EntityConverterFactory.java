/*
 * Chooses an EntityConverter from the definition's entity type and entity parameter. A null
 * definition, or null type or parameter, counts as an empty string, so such input falls through to
 * the default converter.
 */
package com.telbetix.kokos.entities.converter;

import com.telbetix.kokos.entities.model.definition.OavDefinition;

/**
 *  Classe concreta per la creazione di specifici EntityConverter
 */
public class EntityConverterFactory implements EntityConverterAbstractFactory<EntityConverter> {

    /**
     * Metodo frabbrica per la creazione di specifici EntityConverter
     * @param oavDefinition OavDefinition
     * @return EntityConverter
     */
    @Override
    public EntityConverter create(OavDefinition oavDefinition) throws Exception {
        String type = (oavDefinition != null && oavDefinition.getEntityType() != null) ? oavDefinition.getEntityType() : "";
        String parameter = (oavDefinition != null && oavDefinition.getEntityParameter() != null) ? oavDefinition.getEntityParameter() : "";
        // Type and parameter are joined with no separator, so type "V2" with parameter "SI/NO"
        // matches "V2SI/NO". When no joined key matches, the type alone is checked, so "JL" gets
        // its converter whatever the parameter is.
        String entityClass = type + parameter;
        switch(entityClass){
            case "V2SI/NO": return new TelbetixV2SINOConverter();
            case "D8*YYMD": return new TelbetixD8YYMDConverter();
            default:
                switch (type){
                    case "JL": return new TelbetixJLConverter();
                    default:
                        return new DefaultEntityConverter();
                }
        }
    }
}
