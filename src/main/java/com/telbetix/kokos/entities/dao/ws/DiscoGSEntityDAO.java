/*
 * Reads entities from a remote JSON web service configured by the WebService annotation on the
 * slice definition's data source. find and findById both fetch the full "results" array from the
 * primary endpoint; find maps every element, while findById maps only the element whose "id"
 * matches. Each element becomes a slice through manageFields, which may also call a per-record
 * secondary endpoint through detailRequest. Create, update and delete always throw.
 */
package com.telbetix.kokos.entities.dao.ws;

import com.telbetix.kokos.entities.annotations.SecondaryService;
import com.telbetix.kokos.entities.annotations.ServiceParameter;
import com.telbetix.kokos.entities.annotations.WebService;
import com.telbetix.kokos.entities.dao.AbstractEntityDAO;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoGSEntityDAO extends AbstractEntityDAO {

	@Override
	public EntitySlice findById(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList, EntityOav oavId) throws Exception {
		WebService wsAnnotation = def.getDataSourceDefinition().asWebServiceDataSource().getWebServiceAnnotation();
		Map<String, String> serviceParameters = getServiceParameters(wsAnnotation.serviceParameters());
		// The token is appended with "&", so the configured endpoint is expected to already carry
		// a query string.
		String url = def.getDataSourceDefinition().asWebServiceDataSource().getWebServiceAnnotation().endpoint() + "&token=" + serviceParameters.get("token");

		JSONObject resultSet = httpRequest(url, wsAnnotation.method());

		// The id is matched locally, by comparing the string form of each "id" with the string
		// form of the requested value, so 42 and "42" match. Detail mode fetches all secondary
		// fields.
		for (int i = 0; i < resultSet.getJSONArray("results").length(); i++) {
			String id = String.valueOf(resultSet.getJSONArray("results").getJSONObject(i).get("id"));
			if (oavId.getValue().toString().equals(id)) {
				return manageFields(def, resultSet.getJSONArray("results").getJSONObject(i), true);
			}
		}
		throw new Exception("Not found");
	}

	@Override
	public Iterator<EntitySlice> findMany(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList, List<EntityOav> oavIds) throws Exception {
		// The requested ids are ignored, and every record that find returns is returned here.
		return find(executionContext, entityContext, def, oavList);
	}

	@Override
	public Iterator<EntitySlice> find(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList) throws Exception {
		WebService wsAnnotation = def.getDataSourceDefinition().asWebServiceDataSource().getWebServiceAnnotation();
		Map<String, String> serviceParameters = getServiceParameters(wsAnnotation.serviceParameters());

		String url = wsAnnotation.endpoint() + "&token=" + serviceParameters.get("token");

		JSONObject responseJson = httpRequest(url, wsAnnotation.method());

		// List mode fetches secondary fields only when they are marked showInList.
		return manageListResultSet(def, responseJson).iterator();
	}

	@Override
	public EntitySlice create(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, EntitySlice slice) throws Exception {
		throw new Exception("Creation of the entity " + def.getType() + def.getParameter() + " is not permitted");
	}

	@Override
	public void update(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, EntitySlice slice) throws Exception {
		throw new Exception("Updating of the entity " + def.getType() + def.getParameter() + " is not permitted");
	}

	@Override
	public void delete(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, EntityOav idOav) throws Exception {
		throw new Exception("Deletion of the entity " + def.getType() + def.getParameter() + " is not permitted");
	}

	@Override
	public void close() throws Exception {}

	/**
	 * A new client is built for each call, and POST sends an empty body. Any 2xx status returns
	 * the body parsed as a JSON object, so a top-level array or plain text makes parsing throw;
	 * other statuses throw without the body.
	 */
	private JSONObject httpRequest(String url, String method) throws Exception {
		HttpClient client = HttpClient.newHttpClient();
		HttpResponse<String> response = null;
		if (method.equals("GET")) {
			HttpRequest request = HttpRequest.newBuilder().uri(new URI(url)).GET().build();
			response = client.send(request, HttpResponse.BodyHandlers.ofString());
		}
		else if (method.equals("POST")) {
			HttpRequest request = HttpRequest.newBuilder().uri(new URI(url)).POST(HttpRequest.BodyPublishers.noBody()).build();
			response = client.send(request, HttpResponse.BodyHandlers.ofString());
		}

		int code = response.statusCode();
		if (code >= 200 && code < 300) {
			return new JSONObject(response.body());
		} else
			throw new Exception("Error on send http request to DiscoGS");
	}

	/**
	 * Walks the definition's OAVs in map order and stores every value as a string, using the
	 * mapping's path as a plain top-level key. Example: record {"id": 42, "title": "X"} with an
	 * OAV mapped to "title" gives "X"; the key OAV's value also becomes the slice code.
	 */
	private EntitySlice manageFields(EntitySliceDefinition def, JSONObject record, Boolean isDetail) throws Exception {
		// Cached across the loop, so each record triggers at most one secondary request, and only
		// if a field needs it.
		JSONObject detailJson = null;

		EntitySlice slice = new EntitySlice();
		for (String oavName : def.getOavs().keySet()) {
			OavDefinition oavDef = def.getOavs().get(oavName);
			EntityOav oav = new EntityOav();
			oav.setType(oavDef.getEntityType());
			oav.setParameter(oavDef.getEntityParameter());

				String jsonPath = oavDef.getMapping().asJsonPathField().getJsonPath().path();

				String id = String.valueOf(record.get("id"));
				// Stays empty when a secondary field is skipped in list mode or its key is absent
				// from the detail response.
				String value = "";
				if (oavDef.getMapping().asJsonPathField().getSecondaryServiceField() != null) {
					if (isDetail || oavDef.getMapping().asJsonPathField().getSecondaryServiceField().showInList()) {
						if (detailJson == null)
							detailJson = detailRequest(def.getDataSourceDefinition().asWebServiceDataSource().getSecondaryService(), id);
						if (detailJson.has(jsonPath)) {
							Object obj = detailJson.get(jsonPath);
							// Only the first element of an array is kept, so ["Rock", "Pop"] gives
							// "Rock"; an empty array makes get(0) throw.
							if (obj instanceof JSONArray) {
								obj = detailJson.getJSONArray(jsonPath).get(0);
							}
							value = String.valueOf(obj);
						}
					}
				} else {
					// get throws when the key is missing, so each primary-mapped key must exist in
					// every record; a JSON null becomes the string "null".
					Object obj = record.get(jsonPath);
					value = String.valueOf(obj);
				}

			if (oavName.equals(def.getKeyOav()))
				slice.setCode(value);

			oav.setValue(value);
			slice.getOavs().put(oavName, oav);
		}
		return slice;
	}

	private JSONObject detailRequest(SecondaryService secondaryService, String id) throws Exception {
		// The token is the value of the first declared parameter whatever its name, and is
		// appended with "?". Each bracketed placeholder then becomes the record id, so
		// "/releases/[id]" with id 42 gives "/releases/42?token=...".
		String url = secondaryService.endpoint() + "?token=" + secondaryService.serviceParameters()[0].value();

		Pattern p = Pattern.compile("\\[(.*?)\\]");
		Matcher m = p.matcher(url);
		while (m.find()) {
			url = url.replace("[" + m.group(1) + "]", id);
		}
		return httpRequest(url, secondaryService.method());
	}

	private List<EntitySlice> manageListResultSet(EntitySliceDefinition def, JSONObject resultSet) throws Exception {
		List<EntitySlice> result = new ArrayList<>();

		for (int i = 0; i < resultSet.getJSONArray("results").length(); i++) {
			result.add(manageFields(def, resultSet.getJSONArray("results").getJSONObject(i), false));
		}

		return result;
	}


	/**
	 * Maps each parameter name to its value; when a name repeats, the last value is kept.
	 */
	public static HashMap<String, String> getServiceParameters(ServiceParameter[] parameters) {
		HashMap<String, String> map = new HashMap<>();
		for (ServiceParameter parameter : parameters) {
			map.put(parameter.name(), parameter.value());
		}
		return map;
	}

}
