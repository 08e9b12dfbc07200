/*
 * Converts between front-end strings and typed values according to the data type of an
 * OavDefinition. valueToString is a plain toString with null turned into an empty string.
 * stringToValue treats array types as comma-separated lists: it strips brackets, splits, and
 * parses each item into a list of the element type. Scalar types are parsed once, with blank
 * numeric input read as zero. Each call builds its own date format, and a data type with no case
 * raises UnsupportedOperationException.
 */
package com.telbetix.kokos.entities.converter;

import com.telbetix.kokos.entities.model.definition.OavDefinition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.types.ObjectId;

/**
 * Classe concreta per la conversione di oggetti Object in stringa e viceversa.
 * La classe, nello specifico, viene utilizzata per convertire i dati forniti dal
 * FE in object e viceversa in base alla tipizzazione dell'entity.
 */
public class DefaultEntityConverter implements EntityConverter{

    @Override
    public String valueToString(OavDefinition oavDefinition, Object value) {
        // Null becomes "", which stringToValue reads back as an empty list for arrays, 0 for
        // numbers, false for BOOLEAN and null for OBJECT_ID, while DATE cannot parse it and throws
        // ParseException.
        return value != null ? value.toString() : "";
    }

    @Override
    public Object stringToValue(OavDefinition oavDefinition, String value) throws Exception {
        // A null string returns null before the definition is read, so this path never touches
        // oavDefinition.
        if (value == null) return null;
        Object output;

        if(oavDefinition.getDataType().isArray()){
            // Brackets are removed wherever they appear, not only at the ends, so "[1,2]" becomes
            // "1,2".
            value = value.replace("[", "").replace("]", "");
            if(value.isBlank()) output = new ArrayList<>();
            else {
                // Items are not trimmed, so input must use bare commas as in "1,2". String.split
                // drops trailing empty items, so "a,b," gives two items, but "a,,b" keeps an empty
                // middle item.
                String[] values = value.split(",");
                switch (oavDefinition.getDataType()) {
                    case BOOLEAN_ARRAY: {
                        List<Boolean> booleanList = new ArrayList<>();
                        for (String v : values) booleanList.add(Boolean.valueOf(v));
                        output = booleanList;
                    }; break;
                    case DATE_ARRAY: {
                        List<Date> dateList = new ArrayList<>();
                        // This format keeps the default lenient parsing, so an out-of-range day or
                        // month rolls over into the next month or year instead of failing.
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
                        for(String v : values) {
                            // Blank items are skipped here, so "a,,b"-style gaps produce no entry,
                            // whereas the numeric element types would throw on the same empty
                            // item.
                            if (!v.isBlank()) {
                                objIdList.add(new ObjectId(v));
                            }
                        }
                        output = objIdList;
                    }; break;
                    case STRING_ARRAY:
                        // Wrapping Arrays.asList in a new ArrayList gives a resizable list; empty
                        // middle items stay as "" strings.
                        output = new ArrayList<>(Arrays.asList(values)); break;
                    default: throw new UnsupportedOperationException("Unmanaged data type " + oavDefinition.getDataType());
                }
            }
        }
        else {
            switch (oavDefinition.getDataType()) {
                case BOOLEAN:
                    // parseBoolean yields true only for "true" in any case; every other text,
                    // blank included, gives false.
                    output = Boolean.parseBoolean(value);
                    break;
                case DATE:
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    output = format.parse(value);
                    break;
                case DECIMAL:
                    // Blank input is read as "0", so "" becomes 0.0 rather than a
                    // NumberFormatException.
                    output = Double.valueOf(value.isBlank() ? "0" : value);
                    break;
                case INTEGER:
                    output = Integer.valueOf(value.isBlank() ? "0" : value);
                    break;
                case LONG:
                    output = Long.valueOf(value.isBlank() ? "0" : value);
                    break;
                case OBJECT:
                    output = value;
                    break;
                case OBJECT_ID:
                    // A blank value returns null at once, so the hex padding below never sees an
                    // empty string.
                    if (value.isBlank()) {
                        return null;
                    }
                try{
                    output = new ObjectId(value);
                } catch (IllegalArgumentException e) {
                    // A short hex value is right-padded with '0' to 24 characters, so "abc"
                    // becomes "abc" followed by 21 zeros. Any other value is kept as a String, so
                    // OBJECT_ID fields may hold either type.
                    if (Pattern.matches("^[0-9A-Fa-f]+$", value) && value.length() < 24) {
                        int fillCount = 24 - value.length();
                        // A new char array is filled with '\0', and replacing that with '0' yields
                        // exactly fillCount zero characters.
                        String fillString = new String(new char[fillCount]).replace('\0', '0');
                        String resultString = value + fillString;
                        output = new ObjectId(resultString);
                    }
                    else{
                        output = value;
                    }
                }
                    break;
                case STRING:
                    output = value;
                    break;
                default:
                    throw new UnsupportedOperationException("Unmanaged data type " + oavDefinition.getDataType());
            }
        }

        return output;
    }
}
