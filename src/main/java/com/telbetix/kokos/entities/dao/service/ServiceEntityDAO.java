/*
 * Carries entity reads and writes to a remote dispatcher as FUN requests posted over HTTP, and
 * turns the replies back into entity slices. Each operation builds a Fun that names the
 * definition's service data source and hands it to executeFun. executeFun posts the Fun
 * form-encoded with the caller's token and parses the JSON body as a table for EXB or as a
 * feedback otherwise. The reads and create send EXB FUNs and map the returned rows through
 * telbetixTableToSlices, keeping only the requested OAV names. Update and delete send FBK FUNs and
 * ignore the feedback, and ids and values pass through encodeFunValue so they cannot break the FUN
 * text.
 */
package com.telbetix.kokos.entities.dao.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.entities.dao.AbstractEntityDAO;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructure;
import com.telbetix.kokos.sdk.model.data.TelbetixFeedback;
import com.telbetix.kokos.sdk.model.data.TelbetixRow;
import com.telbetix.kokos.sdk.model.data.TelbetixTable;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceEntityDAO extends AbstractEntityDAO {
   /**
    * Every request goes to the FUN path resolved against this base. No port is given, so the
    * scheme's default port is used.
    */
   private static final String BASE_URL = "http://dispatcher-svc";
   private static final String FUN = "/fun";
   /**
    * Every request is pinned to HTTP/1.1 instead of letting the client negotiate a version.
    */
   private static final HttpClient.Version version = HttpClient.Version.HTTP_1_1;

   @Override
   public EntitySlice findById(ExecutionContext executionContext, EntityContext entityContext,
                               EntitySliceDefinition def, List<String> oavList, EntityOav oavId) throws Exception {
      // The id is sent as the object's code, together with the definition's own type and
      // parameter. oavId and its value must be non-null, since toString is called on the value
      // directly.
      Fun fun = Fun.builder()
            .withComponent("EXB")
            .withService(def.getDataSourceDefinition().asServiceDataSource().getName())
            .withFunction("FND.BID")
            .withObj1(FunObject.builder()
                  .type(def.getType())
                  .parameter(def.getParameter())
                  .code(encodeFunValue(oavId.getValue().toString())));
      // The cast holds because executeFun parses every EXB reply as a table.
      TelbetixTable table = (TelbetixTable) executeFun(executionContext, fun);
      Iterator<EntitySlice> slices = telbetixTableToSlices(def, oavList, table);
      // Only the first row is returned, and any further rows the service sends are ignored. An
      // empty table ends in the not-found exception below.
      if (slices.hasNext()) {
         return slices.next();
      }
      throw new Exception("Entity " + def.getType() + def.getParameter() + " " +
            oavId.getValue() + " not found");
   }

   @Override
   public Iterator<EntitySlice> findMany(ExecutionContext executionContext, EntityContext entityContext,
                                         EntitySliceDefinition def, List<String> oavList, List<EntityOav> oavIds) throws Exception {
      // Each id value must be non-null. The codes are joined with ';', so the ids A and B give the
      // INPUT "IDS(A;B)"; a ';' or a bracket within a code is encoded.
      List<String> codes = new ArrayList<>();
      for (EntityOav oav : oavIds) {
         codes.add(encodeFunValue(oav.getValue().toString()));
      }
      // Unlike findById, the entity is named as an object of type OG whose code is the type and
      // parameter joined together. The ids travel in INPUT instead of the object code.
      Fun fun = Fun.builder()
            .withComponent("EXB")
            .withService(def.getDataSourceDefinition().asServiceDataSource().getName())
            .withFunction("FND.MNY")
            .withObj1(FunObject.builder()
                  .type("OG")
                  .code(def.getType() + def.getParameter()))
            .withINPUT("IDS(" + String.join(";", codes) + ")");
      TelbetixTable table = (TelbetixTable) executeFun(executionContext, fun);
      return telbetixTableToSlices(def, oavList, table);
   }

   @Override
   public Iterator<EntitySlice> find(ExecutionContext executionContext, EntityContext entityContext,
                                     EntitySliceDefinition def, List<String> oavList) throws Exception {
      // FND.ALL carries no filter, so the slices are whatever rows the service returns for the
      // whole entity.
      Fun fun = Fun.builder()
            .withComponent("EXB")
            .withService(def.getDataSourceDefinition().asServiceDataSource().getName())
            .withFunction("FND.ALL")
            .withObj1(FunObject.builder()
                  .type("OG")
                  .code(def.getType() + def.getParameter()));
      TelbetixTable table = (TelbetixTable) executeFun(executionContext, fun);
      return telbetixTableToSlices(def, oavList, table);
   }

   @Override
   public EntitySlice create(ExecutionContext executionContext, EntityContext entityContext,
                             EntitySliceDefinition def, EntitySlice slice) throws Exception {
      // Each OAV is written as name(value) followed by a space, and null values give empty
      // parentheses. For example, CODE=A1 and DESC=X give "OAV(CODE(A1) DESC(X) )". Values and
      // codes are encoded by encodeFunValue.
      StringBuilder oavVariables = new StringBuilder();
      oavVariables.append("OAV(");
      for (String oavName : slice.getOavs().keySet()) {
         EntityOav oav = slice.getOavs().get(oavName);
         oavVariables.append(oavName)
               .append("(")
               .append(oav.getValue() != null ? encodeFunValue(oav.getValue().toString()) : "")
               .append(") ");
      }
      oavVariables.append(")");
      // The key OAV must be present in the slice, or idOav is null when its value is read below. A
      // key with a null value is sent as an empty code.
      EntityOav idOav = slice.getOavs().get(def.getKeyOav());
      Fun fun = Fun.builder()
            .withComponent("EXB")
            .withService(def.getDataSourceDefinition().asServiceDataSource().getName())
            .withFunction("INS.NEW")
            .withObj1(FunObject.builder()
                  .type(def.getType())
                  .parameter(def.getParameter())
                  .code(idOav.getValue() != null ? encodeFunValue(idOav.getValue().toString()) : ""))
            .withINPUT(oavVariables.toString());
      TelbetixTable table = (TelbetixTable) executeFun(executionContext, fun);
      // The reply is mapped back using the slice's own OAV names. The created slice therefore
      // carries the attributes that were sent, filled from the service's first row, or empty where
      // that row lacks them.
      Iterator<EntitySlice> slices = telbetixTableToSlices(def, new ArrayList<>(slice.getOavs().keySet()),
            table);
      if (slices.hasNext()) {
         return slices.next();
      }
      throw new Exception("Entity " + def.getType() + def.getParameter() + " " +
            idOav.getValue() + " not created");
   }

   @Override
   public void update(ExecutionContext executionContext, EntityContext entityContext,
                      EntitySliceDefinition def, EntitySlice slice) throws Exception {
      // As in create, the key OAV must be present in the slice, and the OAV text is built the same
      // way. Here it is sent under component FBK, so executeFun parses the reply as a feedback.
      EntityOav idOav = slice.getOavs().get(def.getKeyOav());
      StringBuilder oavVariables = new StringBuilder();
      oavVariables.append("OAV(");
      for (String oavName : slice.getOavs().keySet()) {
         EntityOav oav = slice.getOavs().get(oavName);
         oavVariables.append(oavName)
               .append("(")
               .append(oav.getValue() != null ? encodeFunValue(oav.getValue().toString()) : "")
               .append(") ");
      }
      oavVariables.append(")");
      Fun fun = Fun.builder()
            .withComponent("FBK")
            .withService(def.getDataSourceDefinition().asServiceDataSource().getName())
            .withFunction("UPD.BID")
            .withObj1(FunObject.builder()
                  .type(def.getType())
                  .parameter(def.getParameter())
                  .code(idOav.getValue() != null ? encodeFunValue(idOav.getValue().toString()) : ""))
            .withINPUT(oavVariables.toString());
      // The feedback is discarded. Only a failing send or a body that does not parse raises an
      // exception here.
      executeFun(executionContext, fun);
   }

   @Override
   public void delete(ExecutionContext executionContext, EntityContext entityContext,
                      EntitySliceDefinition def, EntityOav idOav) throws Exception {
      // Only the encoded id is sent. As with update, the feedback that comes back is not
      // inspected.
      Fun fun = Fun.builder()
            .withComponent("FBK")
            .withService(def.getDataSourceDefinition().asServiceDataSource().getName())
            .withFunction("DEL.BID")
            .withObj1(FunObject.builder()
                  .type(def.getType())
                  .parameter(def.getParameter())
                  .code(idOav.getValue() != null ? encodeFunValue(idOav.getValue().toString()) : ""));
      executeFun(executionContext, fun);
   }

   @Override
   public void close() throws Exception {
      // Nothing to do
   }

   /**
    * Percent-encodes '%' and the characters that give the FUN text its structure, '(', ')' and
    * ';', so a value or code stays one value; other text is sent as it is.
    */
   public static String encodeFunValue(String value) {
      // '%' is replaced first, so the escapes added for the other characters are not escaped
      // again. For example, "a(b;" becomes "a%28b%3B", and a literal "%28" becomes "%2528".
      return value.replace("%", "%25").replace("(", "%28").replace(")", "%29").replace(";", "%3B");
   }

   /**
    * The value that encodeFunValue encoded, for the services that read these FUNs.
    */
   public static String decodeFunValue(String value) {
      // '%25' is restored last, so "%2528" comes back as the literal "%28" and not as "(". This
      // ordering keeps decodeFunValue(encodeFunValue(s)) equal to s.
      return value.replace("%28", "(").replace("%29", ")").replace("%3B", ";").replace("%25", "%");
   }

   /**
    * Posts the fun as a single form field and passes the context token unchanged as the
    * Authorization header. The response type depends on the component, and callers that cast to
    * TelbetixTable must use EXB.
    */
   private TelbetixDataStructure executeFun(
         ExecutionContext context, Fun fun) throws Exception {
      // A new HttpClient is created on each call, so nothing is shared between requests.
      HttpClient client = HttpClient.newHttpClient();
      StringBuilder form = new StringBuilder();
      // The whole FUN text travels as one form field, URL-encoded as UTF-8, so its spaces,
      // brackets and semicolons reach the service intact.
      form.append("fun=").append(URLEncoder.encode(fun.toString(), "UTF-8"));

      HttpRequest request =
            HttpRequest.newBuilder()
                  .uri(new URI(BASE_URL).resolve(FUN))
                  .header("Content-Type", "application/x-www-form-urlencoded")
                  .header("Authorization", context.getToken())
                  .version(version)
                  .POST(HttpRequest.BodyPublishers.ofString(form.toString()))
                  .build();

      // The body is read as raw bytes and parsed below whatever the response status is.
      HttpResponse<byte[]> response = client
            .send(request, HttpResponse.BodyHandlers.ofByteArray());

      // EXB functions answer with a table, the others with a feedback
      if (fun.getComponent().equals("EXB")) {
         return new ObjectMapper().readValue(response.body(), TelbetixTable.class);
      }
      return new ObjectMapper().readValue(response.body(), TelbetixFeedback.class);
   }

   private Iterator<EntitySlice> telbetixTableToSlices(EntitySliceDefinition def, List<String> oavList, TelbetixTable table) {
      List<EntitySlice> slices = new ArrayList<>();
      // One slice is made per row, in the table's row order. An empty table gives an empty
      // iterator.
      for (TelbetixRow row : table.getRows()) {
         EntitySlice slice = new EntitySlice();
         for (String oavName : oavList) {
            // A requested OAV that is absent from the row gets the empty string, and a present
            // field contributes its object's code. Each slice therefore holds exactly the names in
            // oavList.
            String value = row.getFields().containsKey(oavName) ?
                  row.getFields().get(oavName).getTelbetixObject().getCode() : "";
            EntityOav oav = new EntityOav();
            // Type and parameter come from the definition, not from the row, so each name in
            // oavList needs an entry in def.getOavs().
            oav.setType(def.getOavs().get(oavName).getEntityType());
            oav.setParameter(def.getOavs().get(oavName).getEntityParameter());
            oav.setValue(value);
            slice.getOavs().put(oavName, oav);
            // The slice code is set only when the key OAV is among the requested names. Otherwise
            // setCode is never called for that slice.
            if (def.getKeyOav().equals(oavName)) {
               slice.setCode(value);
            }
         }
         slices.add(slice);
      }
      return slices.iterator();
   }
}
