/*
 * Converts dates between an eight-digit yyyyMMdd string and either a Date or an ISO yyyy-MM-dd
 * string, depending on the definition's data type. Both methods build strict, non-lenient formats
 * on each call, so values such as month 13 are rejected instead of rolled over. stringToValue
 * falls back to the fixed year-1 value "0001-01-01" rather than failing.
 */
package com.telbetix.kokos.entities.converter;

import com.telbetix.kokos.entities.model.definition.OavDefinition;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Classe concreta per la conversione di D8*YYMD in stringa e viceversa.
 * La classe, nello specifico, viene utilizzata per la conversione di D8*YYMD dal formato comprensibile a kokos a quello comprensibile al FE.
 * In pratica faccio la conversione da java.util.Date a java.lang.String
 */
public class TelbetixD8YYMDConverter implements EntityConverter{
    @Override
    public String valueToString(OavDefinition oavDefinition, Object value) throws Exception {
        SimpleDateFormat formatWebup = new SimpleDateFormat("yyyyMMdd");
        formatWebup.setLenient(false);
        SimpleDateFormat formatISO = new SimpleDateFormat("yyyy-MM-dd");
        formatISO.setLenient(false);
        // Null is answered before the data type is read, so it gives "19700101" for every data
        // type.
        if(value == null) return "19700101";
        switch (oavDefinition.getDataType()) {
            case DATE : return formatWebup.format(value);
            case STRING :
                try {
                    // A STRING value is tried as ISO first and, if that fails, as yyyyMMdd, so
                    // "0001-01-01" and "00010101" both give "00010101". If the second parse also
                    // fails, its ParseException propagates.
                    return formatWebup.format(formatISO.parse(value.toString()));
                }
                catch (ParseException e) {
                    return formatWebup.format(formatWebup.parse(value.toString()));
                }
            default: throw new UnsupportedOperationException("Telbetix Date converter can't convert " + oavDefinition.getDataType());
        }
    }

    @Override
    public Object stringToValue(OavDefinition oavDefinition, String value) throws Exception {
        SimpleDateFormat formatWebup = new SimpleDateFormat("yyyyMMdd");
        formatWebup.setLenient(false);
        SimpleDateFormat formatISO = new SimpleDateFormat("yyyy-MM-dd");
        formatISO.setLenient(false);
        switch (oavDefinition.getDataType()) {
            case DATE: {
                try{
                    // Parsing null throws NullPointerException, so a null or unparsable value both
                    // give the Date for 0001-01-01.
                    return formatWebup.parse(value);
                } catch (NullPointerException | ParseException e) {
                    return formatISO.parse("0001-01-01");
                }
            }
            case STRING : {
                try {
                    // Any failure, null included, returns the literal "0001-01-01" instead of
                    // throwing.
                    return formatISO.format(formatWebup.parse(value));
                } catch (Exception e) {
                    return "0001-01-01";
                }
            }
            default: throw new UnsupportedOperationException("Telbetix DATE converter can't convert " + oavDefinition.getDataType());
        }
    }
}
