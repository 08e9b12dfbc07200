/*
 * Converts between lists and semicolon-separated strings. valueToString takes the list's toString,
 * drops the brackets and replaces ", " with ";", so [a, b] becomes "a;b". stringToValue requires
 * an array data type, splits on ";" and parses each item into a list of the element type. The two
 * directions round-trip only for items containing no brackets, no ", " and no ";".
 */
package com.telbetix.kokos.entities.converter;

import com.telbetix.kokos.entities.model.definition.OavDefinition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;

/**
 * Classe concreta per la conversione di JL in stringa e viceversa.
 * La classe, nello specifico, viene utilizzata per la conversione di JL dal formato comprensibile a kokos a quello comprensibile al FE.
 * In pratica faccio la conversione da ArrayList<object> a java.lang.String
 */
public class TelbetixJLConverter implements EntityConverter{
    @Override
    public String valueToString(OavDefinition oavDefinition, Object value) throws Exception{
        if (value == null) return "";
        else return value.toString().replace("[", "").replace("]", "").replace(", ", ";");
    }

    @Override
    public Object stringToValue(OavDefinition oavDefinition, String value) throws Exception{
        Object output;
        // Non-array types are refused with a plain Exception naming the field description, before
        // the value is examined.
        if(!oavDefinition.getDataType().isArray()) throw new Exception("Data type for field " + oavDefinition.getDescription() + " isn't an array");
        // The value is dereferenced without a null check, so it must not be null. The blank string
        // that valueToString returns for null comes back as an empty list.
        if(value.isBlank()) output = new ArrayList<>();
        else {
            // String.split drops trailing empty items, so "a;b;" yields two elements.
            String[] values = value.split(";");
            switch (oavDefinition.getDataType()) {
                case BOOLEAN_ARRAY: {
                    List<Boolean> booleanList = new ArrayList<>();
                    for (String v : values) booleanList.add(Boolean.valueOf(v));
                    output = booleanList;
                }; break;
                case DATE_ARRAY: {
                    List<Date> dateList = new ArrayList<>();
                    // Date items must be dd/MM/yyyy with lenient parsing, not the yyyyMMdd form
                    // used by the D8*YYMD converter.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    for (String v : values) dateList.add(dateFormat.parse(v));
                    output = dateList;
                }; break;
                case DECIMAL_ARRAY: {
                    List<Double> decimalList = new ArrayList<>();
                    for (String v : values) decimalList.add(Double.valueOf(v));
                    output = decimalList;
                }; break;
                case INTEGER_ARRAY: {
                    List<Integer> integerList = new ArrayList<>();
                    for (String v : values) integerList.add(Integer.valueOf(v));
                    output = integerList;
                }; break;
                case LONG_ARRAY: {
                    List<Long> longList = new ArrayList<>();
                    for (String v : values) longList.add(Long.valueOf(v));
                    output = longList;
                }; break;
                case OBJECT_ID_ARRAY : {
                    List<ObjectId> objIdList = new ArrayList<>();
                    // Blank items are not skipped here, unlike in the default converter, so every
                    // item must be a valid hex ObjectId or the constructor throws
                    // IllegalArgumentException.
                    for(String v : values) objIdList.add(new ObjectId(v));
                    output = objIdList;
                }; break;
                case STRING_ARRAY :
                    output = new ArrayList<>(Arrays.asList(values)); break;
                default: throw new UnsupportedOperationException("Unable to convert JL to List for oav " + oavDefinition.getDescription());
            }
        }
        return output;
    }
}
