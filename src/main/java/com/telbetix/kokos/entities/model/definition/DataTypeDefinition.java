/*
 * Maps the data types an OAV can have to the Java classes that carry them, and derives a type from
 * a reflected field. Scalar types match a class exactly. All array types share List, so
 * getDataTypeFromField reads the list's generic element type and maps that scalar type to its
 * array counterpart.
 */
package com.telbetix.kokos.entities.model.definition;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;

public enum DataTypeDefinition {
	LONG(Long.class),
	INTEGER(Integer.class),
	DECIMAL(Double.class),
	STRING(String.class),
	BOOLEAN(Boolean.class),
	OBJECT(Object.class),
	DATE(Date.class),
	OBJECT_ID(ObjectId.class),
	LONG_ARRAY(List.class),
	INTEGER_ARRAY(List.class),
	DECIMAL_ARRAY(List.class),
	STRING_ARRAY(List.class),
	OBJECT_ARRAY(List.class),
	DATE_ARRAY(List.class),
	OBJECT_ID_ARRAY(List.class),
	BOOLEAN_ARRAY(List.class)
	;
	
	private Class<?> classType;
	
	private DataTypeDefinition(Class<?> classType) {
		this.classType = classType;
	}
	
	/**
	 * Example: a List<Long> field gives LONG_ARRAY and a Double field gives DECIMAL. The List
	 * branch needs a parameterized declaration, because a raw List field fails the
	 * ParameterizedType cast.
	 */
	public static DataTypeDefinition getDataTypeFromField(Field field) {
		Class<?> classType = field.getType();
		if(classType == List.class) {
			
			ParameterizedType listType = (ParameterizedType) field.getGenericType();
			Class<?> listArgumentClass = (Class<?>) listType.getActualTypeArguments()[0];
			DataTypeDefinition dt = getDataTypeFromClass(listArgumentClass);
			
			switch(dt) {
				case BOOLEAN:
					return BOOLEAN_ARRAY;
					
				case DATE:
					return DATE_ARRAY;

				case DECIMAL:
					return DECIMAL_ARRAY;
				
				case INTEGER:
					return INTEGER_ARRAY;
				
				case LONG:
					return LONG_ARRAY;
				
				case OBJECT:
					return OBJECT_ARRAY;
					
				case OBJECT_ID:
					return OBJECT_ID_ARRAY;
				
				case STRING:
					return STRING_ARRAY;
				default:
					throw new UnsupportedOperationException("Data type " + dt + " not supported in Array");
			}
		}else {
			return getDataTypeFromClass(classType);
		}		
	}
	
	/**
	 * Classes are compared by identity, so primitive classes such as long.class match nothing and
	 * give null.
	 */
	private static DataTypeDefinition getDataTypeFromClass(Class<?> classType) {
		for(DataTypeDefinition t:DataTypeDefinition.values()) {
			if(classType ==  t.getClassType()) {
				return t;
			}
		}
		return null;
	}
	
	public Class<?> getClassType() {
		return classType;
	}
	
	public boolean isNumeric() {
		// Array types are not numeric even when their elements are.
		if(equals(DataTypeDefinition.INTEGER) || equals(DataTypeDefinition.LONG) || equals(DataTypeDefinition.DECIMAL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Every array constant shares List, so this is true for any array type, not only
	 * INTEGER_ARRAY.
	 */
	public boolean isArray() {
		if(getClassType().equals(INTEGER_ARRAY.getClassType())) {
			return true;
		}
		return false;
	}
}
