package com.telbetix.kokos.entities.dao.ws;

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
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Read-only DAO over a JSON web service, for any @WebService other than DiscoGS. The endpoint is
 * called with the service parameters as query parameters and answers a JSON array of records, or
 * one record. Each OAV is the record key its @JsonPath names; create, update and delete throw.
 */
public class IlariEntityDAO extends AbstractEntityDAO {

	@Override
	public EntitySlice findById(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList, EntityOav oavId) throws Exception {
		// The service is read whole and the record is looked up by its key; null when it is missing.
		for (EntitySlice slice : readRecords(def)) {
			if (String.valueOf(oavId.getValue()).equals(slice.getCode())) {
				return slice;
			}
		}
		return null;
	}

	@Override
	public Iterator<EntitySlice> findMany(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList, List<EntityOav> oavIds) throws Exception {
		List<String> ids = oavIds.stream().map(oav -> String.valueOf(oav.getValue())).collect(Collectors.toList());
		return readRecords(def).stream().filter(slice -> ids.contains(slice.getCode())).iterator();
	}

	@Override
	public Iterator<EntitySlice> find(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList) throws Exception {
		return readRecords(def).iterator();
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

	private List<EntitySlice> readRecords(EntitySliceDefinition def) throws Exception {
		WebService wsAnnotation = def.getDataSourceDefinition().asWebServiceDataSource().getWebServiceAnnotation();
		StringBuilder url = new StringBuilder(wsAnnotation.endpoint());
		for (ServiceParameter parameter : wsAnnotation.serviceParameters()) {
			url.append(url.indexOf("?") < 0 ? "?" : "&").append(URLEncoder.encode(parameter.name(), StandardCharsets.UTF_8))
					.append("=").append(URLEncoder.encode(parameter.value(), StandardCharsets.UTF_8));
		}

		HttpRequest.Builder request = HttpRequest.newBuilder().uri(new URI(url.toString()));
		request = wsAnnotation.method().equalsIgnoreCase("POST") ? request.POST(HttpRequest.BodyPublishers.noBody()) : request.GET();
		HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() < 200 || response.statusCode() > 299) {
			throw new Exception("Error " + response.statusCode() + " from web service " + wsAnnotation.name());
		}

		Object body = new JSONTokener(response.body()).nextValue();
		JSONArray records = body instanceof JSONArray ? (JSONArray) body : new JSONArray().put(body);
		List<EntitySlice> slices = new ArrayList<>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			EntitySlice slice = new EntitySlice();
			for (String oavName : def.getOavs().keySet()) {
				OavDefinition oavDef = def.getOavs().get(oavName);
				String path = oavDef.getMapping().asJsonPathField().getJsonPath().path();
				String value = record.has(path) ? String.valueOf(record.get(path)) : "";
				slice.getOavs().put(oavName, new EntityOav(oavDef.getEntityType(), oavDef.getEntityParameter(), value));
				if (oavName.equals(def.getKeyOav())) {
					slice.setCode(value);
				}
			}
			slices.add(slice);
		}
		return slices;
	}
}
