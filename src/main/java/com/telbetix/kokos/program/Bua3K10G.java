/*
 * Handles the SND/OUT call: reads name/value pairs from the $K10SK array and posts them as JSON to
 * the gateway set up in a LOA37 setting, chosen from the subject code. The "key|value" rows of the
 * reply are merged back into $K10SK. execute checks function and method, and sendOut does the
 * exchange. getVariablesFromArrayOfDS and setVariablesToArrayOfDS convert between the fixed-width
 * array entries and an ordered map. Failures inside the try, including an unsupported function or
 * method, set both £K10DO error indicators to true.
 */
package com.telbetix.kokos.program;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.dsl.scpset.ScpLoa37Interpreter;
import com.telbetix.kokos.dsl.scpset.model.ScpLoa37;
import com.telbetix.kokos.sdk.annotations.DocsDopedCopy;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.rpgle.util.DataStructValueFactory;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.rpgparser.interpreter.ArrayValue;
import com.telbetix.rpgparser.interpreter.BooleanValue;
import com.telbetix.rpgparser.interpreter.ConcreteArrayValue;
import com.telbetix.rpgparser.interpreter.DataStructValue;
import com.telbetix.rpgparser.interpreter.DataStructureType;
import com.telbetix.rpgparser.interpreter.FieldDefinition;
import com.telbetix.rpgparser.interpreter.FieldType;
import com.telbetix.rpgparser.interpreter.StringType;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DocsDopedCopy(
    copy = "£K10",
    description = "Field Data interface",
    changed = false)
public class Bua3K10G extends KokosProgram {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bua3K10G.class.getName());

    private static final String SND = "SND"; //Invia Messaggio al Gateway
    private static final String OUT = "OUT"; //Area OUT

    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        RpgProgramHelper programHelper = getRpgProgramHelper("B£K10G");
        RpgProgramHelper.ProgramEntry programEntry = programHelper.newProgramEntryByParams(params);

        //Inizializzazione indicatori di errore
        programEntry.setFieldValue("£K10DO", "£K10O_35", BooleanValue.Companion.getFALSE());
        // Both indicators are reset first, so a successful call never returns error flags carried
        // in with the incoming parameters.
        programEntry.setFieldValue("£K10DO", "£K10O_36", BooleanValue.Companion.getFALSE());
        try {
            // Only function SND with method OUT is handled. Anything else throws, so it is
            // reported through the indicators like any other error.
            if (!programEntry.getFieldValue("£K10DI", "£K10I_FU").asString().getValue().trim().equals(SND))
                throw new Exception("Function not implemented");
            else if (!programEntry.getFieldValue("£K10DI", "£K10I_ME").asString().getValue().trim().equals(OUT))
                throw new Exception("Method not implemented");
            else
                sendOut(programEntry, context);

        } catch (Exception e) {
            e.printStackTrace();
            programEntry.setFieldValue("£K10DO", "£K10O_35", BooleanValue.Companion.getTRUE());
            programEntry.setFieldValue("£K10DO", "£K10O_36", BooleanValue.Companion.getTRUE());
        }
        return programEntry.getParams();
    }

    private void sendOut(RpgProgramHelper.ProgramEntry programEntry, ExecutionContext context) throws Exception {

        String sub = programEntry.getFieldValue("£K10DI", "£K10I_SB").asString().getValue().trim();
        ArrayValue variableArray = programEntry.getValue("$K10SK").asArray();

        // The LOA37 setting is named from the text before the first dot: sub "ABC.DEF" reads
        // "LOA37_ABC". A sub without a dot makes substring throw, which ends in the error
        // indicators.
        String scpLoa37Name = "LOA37_" + sub.substring(0, sub.indexOf("."));
        ScpLoa37 loa37 = new ScpLoa37Interpreter().parse(scpLoa37Name, context);

        // When the gateway is inactive the method returns without touching $K10SK, and the call
        // still reports success.
        if (loa37.getGateway().isActive()) {
            LinkedHashMap<String, String> variables = getVariablesFromArrayOfDS(variableArray);
            K10PayloadDTO dto = new K10PayloadDTO();
            dto.setSub(sub);
            dto.setMsgout(variables);

            // HTTP/2 is requested for https addresses and HTTP/1.1 otherwise. The body is the DTO
            // serialised by Jackson, e.g. {"sub":"ABC.DEF","msgout":{"CLI":"123"}}.
            URL url = new URL(loa37.getGateway().getAdress());
            HttpRequest request = HttpRequest
                .newBuilder()
                .uri(url.toURI())
                .header("Content-Type", "application/json")
                .header("Accept", "*/*")
                .version(url.getProtocol().equals("https") ? HttpClient.Version.HTTP_2 : HttpClient.Version.HTTP_1_1)
                .POST(HttpRequest.BodyPublishers.ofByteArray(new ObjectMapper().writeValueAsBytes(dto)))
                .build();
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            int code = response.statusCode();

            // Statuses 200 through 300 inclusive count as success. Any other status throws, with
            // the response body appended to the message.
            if (code >= 200 && code <= 300) {
                JSONObject responseJson;
                try {
                    // The rows are expected under UiTelbetix.Righe. A missing level or a body that
                    // is not JSON is reported as a malformed response.
                    responseJson = new JSONObject(response.body()).getJSONObject("UiTelbetix").getJSONObject("Righe");
                } catch (Exception e) {
                    throw new Exception("Malformed gateway response");
                }
                LOGGER.info("Gateway response: " + responseJson);
                //If the response contains only one element, the json object must be handled from a different approach
                if (responseJson.toString().contains("\"Riga\":{")) {
                    JSONObject riga = responseJson.getJSONObject("Riga");
                    // Each Fld holds "key|value" and is split at the first bar, so "CLI|A|B"
                    // stores "A|B" under "CLI". A key of *error, in any case, turns the text after
                    // the bar into an exception.
                    String field = riga.getString("Fld");
                    String key = field.substring(0, field.indexOf("|"));
                    if (key.toLowerCase().trim().equals("*error"))
                        throw new Exception("K10 error: " + field.substring(field.indexOf("|") + 1));
                    variables.put(key, field.substring(field.indexOf("|") + 1));
                } else {
                    // Each array row is split at its first bar, as in the single-row case.
                    JSONArray righe = responseJson.getJSONArray("Riga");
                    for (int i = 0; i < righe.length(); i++) {
                        String field = righe.getJSONObject(i).getString("Fld");
                        String key = field.substring(0, field.indexOf("|"));
                        variables.put(key, field.substring(field.indexOf("|") + 1));
                    }
                }
                // Reply values overwrite request entries of the same name in their original
                // position, and new names are appended. The rewritten array has one element per
                // map entry, so its length can differ from the incoming one.
                programEntry.setValue("$K10SK", setVariablesToArrayOfDS(variables));
            } else throw new Exception("Error during http request" + response.body());
        }
    }

    /**
     * Walks the array from index 1. In each 1050-character element, the first 50 characters are
     * the name and the next 1000 the value, both trimmed.
     */
    private LinkedHashMap<String, String> getVariablesFromArrayOfDS(ArrayValue array) {

        LinkedHashMap<String, String> variables = new LinkedHashMap<>();
        FieldDefinition fd1 = new FieldDefinition("£K10S_NM", new StringType(50, false), 0, 50, null, null, null, null, false, null, null, false);
        FieldDefinition fd2 = new FieldDefinition("£K10S_VA", new StringType(1000, false), 50, 1000, null, null, null, null, false, null, null, false);

        for (int i = 1; i < array.arrayLength() + 1; i++) {
            DataStructValue ds = new DataStructValue(array.getElement(i).asString().getValue(), 1050);
            String name = ds.get(fd1).asString().getValue().trim();
            String value = ds.get(fd2).asString().getValue().trim();
            // The first element with a blank name ends the list, so entries after a gap are
            // ignored. A repeated name keeps its first position but takes the last value.
            if (name.isEmpty()) break;
            variables.put(name, value);
        }
        return variables;
    }

    private ArrayValue setVariablesToArrayOfDS(LinkedHashMap<String, String> variables) throws Exception {

        List<Value> arrayDS = new ArrayList<>();
        for (String key : variables.keySet()) {
            // A new factory for each entry builds one 1050-character structure, with name and
            // value at the same offsets that getVariablesFromArrayOfDS reads.
            DataStructValueFactory factory = DataStructValueFactory.createFactory(1050);
            factory.addField("£K10S_NM", new StringType(50, false), new StringValue(key, false), 0, 50);
            factory.addField("£K10S_VA", new StringType(1000, false), new StringValue(variables.get(key), false), 50, 1050);
            arrayDS.add(factory.getDataStructValue());
        }

        List<FieldType> fldsDSK = new ArrayList<>();
        FieldType ft1DSK = new FieldType("£K10S_NM", new StringType(50, false));
        FieldType ft2DSK = new FieldType("£K10S_VA", new StringType(1000, false));
        fldsDSK.add(ft1DSK);
        fldsDSK.add(ft2DSK);

        return new ConcreteArrayValue(arrayDS, new DataStructureType(fldsDSK, 1050));
    }

    /**
     * Jackson serialises the annotated private fields under the JSON keys "sub" and "msgout".
     */
    private class K10PayloadDTO {

        @JsonProperty("sub")
        private String sub = "";

        @JsonProperty("msgout")
        private Map<String, String> msgout = new HashMap<>();

        public K10PayloadDTO() {}

        public void setSub(String sub) {
            this.sub = sub;
        }

        public void setMsgout(Map<String, String> msgout) {
            this.msgout = msgout;
        }
    }
}
