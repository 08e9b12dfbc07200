/*
 * Decides whether an entity satisfies a list of raw filters: the public match folds the filters
 * left to right, and the private match tests one filter against one oav of the entity. Each filter
 * names an oav, an operator and a value, and the oav's value is compared as a string. A filter
 * whose oav is absent from the entity, or whose operator cannot be parsed, never matches. Filters
 * whose value is the blank marker are rewritten in place to the empty string.
 */
package com.telbetix.kokos.entities;

import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.FilterModel;
import com.telbetix.kokos.entities.model.RawFilterModel;

import java.util.List;

public class EntityFilterManager {

    /**
     * Filters fold left to right with no precedence: the first filter's result starts the fold and
     * each later result is combined with the running one by its own logical operator. An empty list
     * matches. A logical operator that cannot be parsed forces the running result to false, and the
     * filter is then OR-ed in.
     */
    public static boolean match(Entity entity, List<RawFilterModel> rawFilters) {
        boolean match = true;
        for (RawFilterModel f : rawFilters) {
            FilterModel.LogicalOperator operator = null;
            try {
                operator = FilterModel.LogicalOperator.getByValue(f.getLogicalOperator());
            } catch (Exception exc) {
                match = false;
            }
            // The first element's own result replaces the starting true, so its logical operator
            // has no effect, even when it could not be parsed.
            if (f == rawFilters.get(0)) {
                match = match(entity, f);
            } else if (FilterModel.LogicalOperator.AND.equals(operator)) {
                match = match && match(entity, f);
            } else {
                match = match || match(entity, f);
            }
        }

        return match;
    }

    @SuppressWarnings("unchecked")
    private static boolean match(Entity entity, RawFilterModel f) {
        // A missing oav fails every operator, including notEquals and outOfList.
        if (!entity.getOavs().containsKey(f.getOav())) {
            return false;
        }
        EntityOav oav = entity.getOavs().get(f.getOav());
        FilterModel.Operator operator = null;
        try {
            operator = FilterModel.Operator.get(f.getOperator());
        } catch (Exception exc) {
            return false;
        }
        // The raw filter is changed in place, so later entities and later calls see the empty
        // string rather than the marker.
        if (f.getValue().equals(FilterModel.BLANK_VALUE)) {
            f.setValue("");
        }
        // A null oav value is compared as the empty string, so an equals filter with the blank
        // marker matches it.
        String value = oav.getValue() != null ? oav.getValue().toString() : "";
        switch (operator) {
            case contains: {
                return value.contains(f.getValue());
            }
            case endsWith: {
                return value.endsWith(f.getValue());
            }
            case equals: {
                return value.equals(f.getValue());
            }
            case greaterOrEquals: {
                // The ordering comparisons are lexicographic on strings, not numeric:
                // "10".compareTo("9") is negative because '1' < '9', so "10" greaterThan "9" is
                // false.
                return value.compareTo(f.getValue()) > -1;
            }
            case greaterThan: {
                return value.compareTo(f.getValue()) > 0;
            }
            case inlist: {
                // The list is split on bare commas with no trimming, so for "a, b" the second
                // element is " b" and the value "b" does not match it.
                for (String el : f.getValue().split(",")) {
                    if (value.equals(el)) {
                        return true;
                    }
                }
                return false;
            }
            case lessOrEquals: {
                return value.compareTo(f.getValue()) < 1;
            }
            case lessThan: {
                return value.compareTo(f.getValue()) < 0;
            }
            case notContains: {
                return !value.contains(f.getValue());
            }
            case notEquals: {
                return !value.equals(f.getValue());
            }
            case outOfList: {
                boolean found = false;
                for (String el : f.getValue().split(",")) {
                    if (value.equals(el)) {
                        found = true;
                    }
                }
                return !found;
            }
            case startsWith: {
                return value.startsWith(f.getValue());
            }
        }
        // Reached only when the parsed operator has no case above.
        throw new RuntimeException(f.getOperator() + " filter on slices not yet implemented!");
    }

}
