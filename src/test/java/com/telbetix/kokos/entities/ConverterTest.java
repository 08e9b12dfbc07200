/*
 * Tests how EntityConverterManager turns OAV values into strings and back. The conversion is
 * chosen by the OAV's object type and parameter, together with its data type. Each case builds an
 * OAV definition through oav() and checks both directions, including null, empty and abbreviated
 * inputs.
 */
package com.telbetix.kokos.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telbetix.kokos.entities.converter.EntityConverterManager;
import com.telbetix.kokos.entities.model.definition.DataTypeDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

/**
 * The string form of OAV values, picked by the object class of the OAV.
 */
class ConverterTest {

    /**
     * Only the object type, the parameter and the data type are set, since these are all the
     * converters look at.
     */
    private static OavDefinition oav(String type, String parameter, DataTypeDefinition dataType) {
        OavDefinition oav = new OavDefinition();
        oav.setEntityType(type);
        oav.setEntityParameter(parameter);
        oav.setDataType(dataType);
        return oav;
    }

    @Test
    void yesNoFlagsAreOneAndZero() throws Exception {
        // A V2 SI/NO flag stored as BOOLEAN is written as "1" or "0" and read back as a Boolean.
        OavDefinition flag = oav("V2", "SI/NO", DataTypeDefinition.BOOLEAN);
        assertEquals("1", EntityConverterManager.valueToString(flag, true));
        // null counts as false and is written as "0".
        assertEquals("0", EntityConverterManager.valueToString(flag, null));
        assertEquals(true, EntityConverterManager.stringToValue(flag, "1"));
        assertEquals(false, EntityConverterManager.stringToValue(flag, "0"));
        // The same V2 SI/NO object class with STRING data passes values through as text, with no
        // Boolean conversion.
        OavDefinition text = oav("V2", "SI/NO", DataTypeDefinition.STRING);
        assertEquals("0", EntityConverterManager.valueToString(text, "0"));
        assertEquals("1", EntityConverterManager.stringToValue(text, "1"));
    }

    @Test
    void datesListsAndDefaultsConvert() throws Exception {
        // SimpleDateFormat gives local midnight, so the round trip must give back an equal Date.
        Date may1 = new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-01");
        OavDefinition date = oav("D8", "*YYMD", DataTypeDefinition.DATE);
        assertEquals("20240501", EntityConverterManager.valueToString(date, may1));
        assertEquals(may1, EntityConverterManager.stringToValue(date, "20240501"));
        // With STRING data, a *YYMD date is written in compact form (20240501) and read back in
        // ISO form (2024-05-01).
        OavDefinition isoText = oav("D8", "*YYMD", DataTypeDefinition.STRING);
        assertEquals("20240501", EntityConverterManager.valueToString(isoText, java.sql.Date.valueOf("2024-05-01")));
        assertEquals("2024-05-01", EntityConverterManager.stringToValue(isoText, "20240501"));

        // A STRING_ARRAY is joined with ";" and split on ";" when read back.
        OavDefinition list = oav("JL", "", DataTypeDefinition.STRING_ARRAY);
        assertEquals("java;sql", EntityConverterManager.valueToString(list, List.of("java", "sql")));
        assertEquals(List.of("java", "sql"), EntityConverterManager.stringToValue(list, "java;sql"));

        // A short hex string, "65f1" here, is padded with zeros on the right up to the 24 digits
        // of an ObjectId.
        assertEquals(new ObjectId("65f100000000000000000000"),
                EntityConverterManager.stringToValue(oav("CN", "NOT", DataTypeDefinition.OBJECT_ID), "65f1"));
        // An empty string read as INTEGER gives 0.
        assertEquals(0, EntityConverterManager.stringToValue(oav("NR", "", DataTypeDefinition.INTEGER), ""));
        // Even with no OAV definition, a BigDecimal keeps its scale, so the output is "12.50" and
        // not "12.5".
        assertEquals("12.50", EntityConverterManager.valueToString(null, new java.math.BigDecimal("12.50")));
    }
}
