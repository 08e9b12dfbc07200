/*
 * Turns raw filter input into typed FilterModel objects checked against an entity definition.
 * fromRawFilters resolves the comparison operator through Operator.get and the AND/OR joiner
 * through LogicalOperator.getByValue. It then checks that the OAV exists and converts the value
 * with EntityConverterManager, splitting comma lists for the two list operators. The literal
 * "*NONE" stands for an empty-string value.
 */
package com.telbetix.kokos.entities.model;

import com.telbetix.kokos.entities.converter.EntityConverterManager;
import com.telbetix.kokos.entities.model.definition.EntityDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterModel {
	
	public static final String BLANK_VALUE="*NONE";

	/**
	 * Each operator accepts a symbol and a two-letter code, or only a code for the list and text
	 * operators.
	 */
	public enum Operator {
		greaterThan(">", "GT"), 
		greaterOrEquals(">=", "GE"), 
		lessThan("<", "LT"), 
		lessOrEquals("<=", "LE"), 
		notEquals("<>", "NE"), 
		equals("=", "EQ"), 
		inlist("LS"),
		outOfList("LN"),
		contains("SC"),
		notContains("NS"),
		startsWith("BG"),
		endsWith("ED");
		
		List<String> values;
		
		Operator(String ... values) {
			this.values=Arrays.asList(values);
		}

		/**
		 * Matching uses the upper-cased input, so "ge", "GE" and ">=" all give greaterOrEquals;
		 * unknown input throws with every accepted form listed.
		 */
		public static Operator get(String value) throws Exception {
			for(Operator op:Operator.values()) {
				if(op.values.contains(value.toUpperCase())) {
					return op;
				}
			}
			throw new Exception("Operator " + value + " not supported. Operators supported: " + getOperatorSupportedAsString());
		}
		
		static String getOperatorSupportedAsString() {			
			StringBuilder sb = new StringBuilder();
			for(Operator op:Operator.values()) {
				sb.append(String.format("(%s - %s), ", op.values, op.name()));
			}		
			
			// Drops the trailing ", " left by the last entry, so the text ends in "([ED] -
			// endsWith)".
			return sb.substring(0, sb.length()-2);
		}
		
		/**
		 * Returns the first accepted form: the symbol when there is one (">" for greaterThan),
		 * otherwise the code ("LS" for inlist).
		 */
		public String getRawValue() {
			return values.get(0);
		}
	}
	
	public enum LogicalOperator {
		AND("AND"),
		OR("OR");
		
		String value;
		
		LogicalOperator(String value) {
			this.value = value;
		}
		
		public static LogicalOperator getByValue(String value) throws Exception {
			for(LogicalOperator op:values()) {
				if(op.value.equalsIgnoreCase(value)) {
					return op;
				}
			}
			
			throw new Exception(String.format("Operator %s not supported", value));
		}

		public String getValue() {
			return value;
		}
	}
	
	private String oav;
	private Operator operator;
	/**
	 * fromRawFilters always overwrites this default, and a null or unknown raw logical operator
	 * throws there because equalsIgnoreCase(null) is false.
	 */
	private LogicalOperator logicalOperator = LogicalOperator.AND;
	private Object value;
	
	public static List<FilterModel> fromRawFilters(EntityDefinition def, List<RawFilterModel> rawFilters) throws Exception {
		List<FilterModel> filters = new ArrayList<>();
		
		for(RawFilterModel rawFilter : rawFilters ) {
			//Blank value are not admitted as filter
			if(!rawFilter.getValue().equals("")) {
				FilterModel fm = new FilterModel();
				fm.setOav(rawFilter.getOav());
				fm.setOperator(Operator.get(rawFilter.getOperator()));
				fm.setLogicalOperator(LogicalOperator.getByValue(rawFilter.getLogicalOperator()));
				
				// Both operators are parsed before this check, so a bad operator is reported even
				// when the OAV is also unknown.
				if(!def.getOavs().containsKey(fm.getOav())) {
					throw new Exception("Unable to find OAV: " + fm.getOav());
				}
				
				if(fm.getOperator().equals(Operator.inlist) || fm.getOperator().equals(Operator.outOfList)) {
					List<Object> list = new ArrayList<>();
					// Example: "1,*NONE,3" with LS gives the converted 1, an empty string and the
					// converted 3. Items are not trimmed, so "1, 3" passes " 3" to the converter.
					for(String value : rawFilter.getValue().split(",")) {
						if(value.equals(BLANK_VALUE)) {
							list.add("");
						}else {
							list.add(EntityConverterManager.stringToValue(def.getOavs().get(fm.getOav()), value));
						}						
					}
					
					fm.setValue(list);
				}else {
					if(rawFilter.getValue().equals(BLANK_VALUE)) {
						fm.setValue("");
					}else {
						fm.setValue(EntityConverterManager.stringToValue(def.getOavs().get(fm.getOav()), rawFilter.getValue()));
					}					
				}
				
				filters.add(fm);
			}
		}
		return filters;
	}

	public String getOav() {
		return oav;
	}

	public void setOav(String oav) {
		this.oav = oav;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public LogicalOperator getLogicalOperator() {
		return logicalOperator;
	}	

	public void setLogicalOperator(LogicalOperator logicalOperator) {
		this.logicalOperator = logicalOperator;
	}
}
