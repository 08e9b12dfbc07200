/*
 * Provides entity data read from the public jsonplaceholder.typicode.com users web service. find
 * reads the whole user list and findById reads one user; both send a GET through webserviceCall
 * and turn each JSON object into an EntitySlice with manageFields. findMany, create, update and
 * delete throw UnsupportedOperationException, so entities can only be read through find and
 * findById.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.service.dao.KokosEntityDAOService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MU_250_01A extends KokosEntityDAOService {

  @Override
  public EntitySlice findById(ExecutionContext executionContext, EntityContext entityContext, String id) throws Exception {

    // The id is appended to the path as given. The reply body is parsed as a JSON object whatever
    // the HTTP status, so a body that is not an object fails here.
    String url = "https://jsonplaceholder.typicode.com/users/" + id;
    JSONObject responseJson = new JSONObject(webserviceCall(url));
    return manageFields(responseJson);
  }

  @Override
  public Iterator<EntitySlice> findMany(ExecutionContext context, EntityContext entityContext, List<String> ids)
      throws Exception {
    throw new UnsupportedOperationException();
  }

  @Override
  public Iterator<EntitySlice> find(ExecutionContext context, EntityContext entityContext) throws Exception {

    List<EntitySlice> entityList = new ArrayList<EntitySlice>();
    String url = "https://jsonplaceholder.typicode.com/users";
    JSONArray responseJson = new JSONArray(webserviceCall(url));

    // One slice is built for each array element, in array order.
    for (int i = 0; i < responseJson.length(); i++) {
      JSONObject object = responseJson.getJSONObject(i);
      EntitySlice entitySlice = manageFields(object);
      entityList.add(entitySlice);
    }

    return entityList.iterator();
  }

  @Override
  public EntitySlice create(ExecutionContext executionContext, EntityContext entityContext, EntitySlice slice) throws Exception {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(ExecutionContext executionContext, EntityContext entityContext, EntitySlice slice) throws Exception {
    throw new UnsupportedOperationException();
  }

  @Override
  public void delete(ExecutionContext executionContext, EntityContext entityContext, String id) throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   * A new client is created for each call, and the whole body is returned as a string.
   */
  private String webserviceCall(String url) throws Exception {
    HttpClient client = HttpClient.newHttpClient();
    HttpRequest request = HttpRequest.newBuilder().uri(new URI(url)).GET().build();
    HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

    return response.body();
  }

  private EntitySlice manageFields(JSONObject resultSet) {

    EntitySlice telbetixEntity = new EntitySlice();

    // The code is the numeric id as text; the same value is stored again under I/02.
    telbetixEntity.setCode(String.valueOf(resultSet.getInt("id")));

    LinkedHashMap<String, EntityOav> oavs = new LinkedHashMap<>();
    oavs.put("I/02", new EntityOav(String.valueOf(resultSet.getInt("id"))));
    oavs.put("I/01", new EntityOav(resultSet.getString("name")));
    // I/03 joins street and suite with one space, so "Main St" and "Apt 5" give "Main St Apt 5". A
    // missing key makes the org.json getters throw, failing the whole slice.
    oavs.put("I/03", new EntityOav(resultSet.getJSONObject("address").getString("street") + " " + resultSet.getJSONObject("address").getString("suite")));
    oavs.put("I/04", new EntityOav(resultSet.getJSONObject("address").getString("city")));
    oavs.put("I/05", new EntityOav(resultSet.getString("email")));
    oavs.put("I/06", new EntityOav(resultSet.getJSONObject("company").getString("name")));
    telbetixEntity.setOavs(oavs);

    return telbetixEntity;
  }
}
