/*
 * Converts filter models into MongoDB filters, one per model in input order, each on the document
 * field mapped from its OAV. Combining them is left to the caller; an operator without a case ends
 * in UnsupportedOperationException.
 */
package com.telbetix.kokos.entities.dao.document;

import com.mongodb.client.model.Filters;
import com.telbetix.kokos.entities.dao.FilterConverter;
import com.telbetix.kokos.entities.model.FilterModel;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public class MongoFilterConverter extends FilterConverter<List<Bson>> {

	@Override
	public List<Bson> convert(EntitySliceDefinition def, List<FilterModel> filters) throws Exception {
		List<Bson> filterIterable = new ArrayList<>();
		for (FilterModel filter : filters) {
			filterIterable.add(telbetixFilterToMongoFilter(def, filter));
		}

		return filterIterable;
	}

	private Bson telbetixFilterToMongoFilter(EntitySliceDefinition def, FilterModel filter) throws Exception {

		// A filter naming an OAV absent from the definition fails with a NullPointerException
		// carrying this message.
		OavDefinition oavDef = Objects.requireNonNull(def.getOavs().get(filter.getOav()),
		        "Unable to find oav with id " + filter.getOav());
		String documentField = oavDef.getMapping().asDocumentField().getKey();
		Object filterValue = filter.getValue();

		switch (filter.getOperator()) {
		case equals:
			return Filters.eq(documentField, filterValue);
		case greaterThan:
			return Filters.gt(documentField, filterValue);
		case greaterOrEquals:
			return Filters.gte(documentField, filterValue);
		case lessThan:
			return Filters.lt(documentField, filterValue);
		case lessOrEquals:
			return Filters.lte(documentField, filterValue);
		case notEquals:
			return Filters.ne(documentField, filterValue);
		case contains:
			// An ObjectId "contains" is a hex prefix range: for 507f1f followed by eighteen zeros,
			// the prefix 507f1f plus one is 507f20, padded with zeros to 24 digits, giving the
			// range from the value up to but not including that id.
			if (filterValue instanceof ObjectId) {
				// Match every ObjectId starting with the significant hex digits of the value
				String originalvalue = filterValue.toString().replaceAll("0+$", "");
				BigInteger decimalValue = new BigInteger(originalvalue, 16);

				decimalValue = decimalValue.add(BigInteger.ONE);

				String nextHexValue = decimalValue.toString(16);

				int fillCount = 24 - nextHexValue.length();
				String fillString = new String(new char[fillCount]).replace('\0', '0');

				nextHexValue = nextHexValue + fillString;
				
				return Filters.and(Filters.gte(documentField, filterValue), 
						Filters.lt(documentField, new ObjectId(nextHexValue)));
			} else {
				// Pattern.quote makes the text literal, and MongoDB regexes are unanchored, so
				// "ab" matches "xABy" anywhere in the field, ignoring case.
				Pattern pattern = Pattern.compile(Pattern.quote(filterValue.toString()) + ".*", Pattern.CASE_INSENSITIVE);
				return Filters.regex(documentField, pattern);
			}
		case inlist:
			// The in-list operator needs a List value; any other value falls through to the
			// exception.
			if (filterValue instanceof List) {
				return Filters.in(documentField, ((List<?>) filterValue).toArray());
			}
			// Else let exception thrown below
			break;
		default:
			// Let exception thrown below
			break;

		}

		throw new UnsupportedOperationException("Filter " + filter.getOperator() + " not handled yet");
	}

}
