package com.telbetix.kokos.sdk.rpgle.util;

import com.telbetix.rpgparser.interpreter.DataStructValue;
import com.telbetix.rpgparser.interpreter.FieldDefinition;
import com.telbetix.rpgparser.interpreter.Type;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a data structure value from fields placed at 0-based [start, end) positions. The data
 * structure is as long as the length given or, when a field ends beyond it, as that field's end.
 */
public class DataStructValueFactory {

    private final int length;
    private final List<FieldDefinition> fields = new ArrayList<>();
    private final List<Value> values = new ArrayList<>();

    private DataStructValueFactory(int length) {
        this.length = length;
    }

    public static DataStructValueFactory createFactory(int length) {
        return new DataStructValueFactory(length);
    }

    public void addField(String name, Type type, Value value, int start, int end) {
        fields.add(new FieldDefinition(name, type, start, end - start, null, null, null, null, false, null, null, false));
        values.add(value);
    }

    public DataStructValue getDataStructValue() {
        int size = length;
        for (FieldDefinition field : fields) {
            size = Math.max(size, field.getStartOffset() + field.getSize());
        }
        DataStructValue dataStruct = new DataStructValue("", size);
        for (int i = 0; i < fields.size(); i++) {
            dataStruct.set(fields.get(i), values.get(i));
        }
        return dataStruct;
    }
}
