/*
 * Copies parameter maps between interpreter values and StringValueDTO so they can be stored with a
 * Quartz job and rebuilt when it runs.
 */
package com.telbetix.kokos.me.batch.quartz;

import com.telbetix.kokos.me.batch.dto.StringValueDTO;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapValueToMapValueDTOConverter {
	
	/**
	 * A null map gives null. Otherwise the result is a LinkedHashMap in the source's iteration
	 * order, holding the text and varying flag of each value's asString form.
	 */
	public static LinkedHashMap<String, StringValueDTO> convert(Map<String, Value> mapValue) {
		if(mapValue == null) {
			return null;
		}
		
		LinkedHashMap<String, StringValueDTO> mapValueDTO = new LinkedHashMap<>();
		
		for(Map.Entry<String, Value> entry : mapValue.entrySet()) {
			StringValueDTO stringValueDTO = new StringValueDTO();
			stringValueDTO.setValue(entry.getValue().asString().getValue());
			stringValueDTO.setVarying(entry.getValue().asString().getVarying());
			mapValueDTO.put(entry.getKey(), stringValueDTO);
		}
		return mapValueDTO;
	}
	
	/**
	 * Rebuilds every entry as a StringValue, so the values QuartzJob passes to a program are
	 * always strings, whatever type the originals had.
	 */
	public static LinkedHashMap<String, Value> convertBack(Map<String, StringValueDTO> mapValueDTO){
		if(mapValueDTO == null) {
			return null;
		}
		
		LinkedHashMap<String, Value> mapValue = new LinkedHashMap<>();
		
		for(Map.Entry<String, StringValueDTO> entry : mapValueDTO.entrySet()) {	
			mapValue.put(entry.getKey(), new StringValue(entry.getValue().getValue(), entry.getValue().isVarying()));
		}
		return mapValue;
	}

}
