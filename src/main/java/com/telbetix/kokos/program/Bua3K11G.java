/*
 * Handles the SND/REQ call and posts a JSON message to the gateway set up in a LOA38 setting,
 * chosen from the subject. The message carries the merged $K11SK and $K11EK name/value pairs, the
 * subject, a method taken from its last segment, a Base64 payload and an MD5 value. On a valid
 * reply, the string UiTelbetix.Contenuto becomes £K11SO. execute picks the function and turns any
 * exception into both error indicators. sendRequest does the exchange using the two array readers
 * and K11PayloadDTO; the arrays are never written back.
 */
package com.telbetix.kokos.program;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.dsl.scpset.ScpLoa38Interpreter;
import com.telbetix.kokos.dsl.scpset.model.ScpLoa38;
import com.telbetix.kokos.sdk.annotations.DocsDopedCopy;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.rpgparser.interpreter.ArrayValue;
import com.telbetix.rpgparser.interpreter.BooleanValue;
import com.telbetix.rpgparser.interpreter.DataStructValue;
import com.telbetix.rpgparser.interpreter.FieldDefinition;
import com.telbetix.rpgparser.interpreter.StringType;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DocsDopedCopy(
    copy = "£K11",
    description = "Webservice integrations",
    changed = false)
public class Bua3K11G extends KokosProgram {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bua3K11G.class.getName());

    private static final String SND = "SND"; //Invia messaggio al Gateway
    private static final String REQ = "REQ"; //Area REQ

    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        RpgProgramHelper programHelper = getRpgProgramHelper("B£K11G");
        RpgProgramHelper.ProgramEntry programEntry = programHelper.newProgramEntryByParams(params);

        try {
            String function = programEntry.getFieldValue("£K11DI", "£K11I_FU").asString().getValue().trim();
            String method = programEntry.getFieldValue("£K11DI", "£K11I_ME").asString().getValue().trim();
            // Any other function/method pair does nothing and returns the parameters unchanged,
            // with the indicators as received.
            if (function.equals(SND) && method.equals(REQ)) sendRequest(programEntry, context);
        } catch (Exception e) {
            LOGGER.error("£K11 error", e);
            // The indicators are only ever set to true here. They are not reset on entry, so their
            // incoming values survive a successful call.
            programEntry.setFieldValue("£K11DO", "£K11O_35", BooleanValue.Companion.getTRUE());
            programEntry.setFieldValue("£K11DO", "£K11O_36", BooleanValue.Companion.getTRUE());
        }

        return programEntry.getParams();
    }

    private void sendRequest(RpgProgramHelper.ProgramEntry programEntry, ExecutionContext context) throws Exception {

        String sub = programEntry.getFieldValue("£K11DI", "£K11I_SB").asString().getValue().trim();
        // Example: sub "ABC.X.GET" reads setting "LOA38_ABC" and sends method "GET". A sub without
        // a dot throws here, before any request is built.
        String scpLoa38Name = "LOA38_" + sub.substring(0, sub.indexOf("."));
        ScpLoa38Interpreter interpreter = new ScpLoa38Interpreter();
        ScpLoa38 loa38 = interpreter.parse(scpLoa38Name, context);

        String method = sub.substring(sub.lastIndexOf(".") + 1);
        // The trimmed payload text is turned into bytes with the platform default charset before
        // Base64 encoding, so non-ASCII characters depend on that charset.
        String payload = Base64.getEncoder().encodeToString(programEntry.getFieldValue("£K11DI", "£K11I_PL").asString().getValue().trim().getBytes());
        // The MD5 value is taken from the output structure and forwarded as it is; nothing here
        // computes it.
        String md5 = programEntry.getFieldValue("£K11DO", "£K11O_M5").asString().getValue().trim();
        ArrayValue k11skVariableArray = programEntry.getValue("$K11SK").asArray();
        ArrayValue k11ekVariableArray = programEntry.getValue("$K11EK").asArray();

        // A missing or inactive gateway ends the call with outputs unchanged and no error raised.
        if (loa38.getGateway() != null && loa38.getGateway().isActive()) {
            LinkedHashMap<String, String> k11SKVariables = getK11SKVariablesFromArrayOfDS(k11skVariableArray);
            LinkedHashMap<String, String> k11EKVariables = getK11EKVariablesFromArrayOfDS(k11ekVariableArray);
            // EK entries are added after SK entries. A name present in both keeps its SK position
            // but takes the EK value.
            k11SKVariables.putAll(k11EKVariables);

            K11PayloadDTO dto = new K11PayloadDTO();
            dto.setSub(sub);
            dto.setMethod(method);
            dto.setMsgout(k11SKVariables);
            dto.setPayload(payload);
            dto.setMd5(md5);

            // HTTP/2 is requested for https addresses and HTTP/1.1 otherwise. The body is the DTO
            // serialised by Jackson.
            URL url = new URL(loa38.getGateway().getAdress());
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

            // Only statuses 200 through 300 inclusive go on to parsing. Otherwise the body is
            // appended to the error message.
            if (code < 200 || code > 300) throw new Exception("Error during http request" + response.body());

            LOGGER.debug("Gateway response: " + response.body());
            JSONObject responseJson;

            try {

                responseJson = new JSONObject(response.body());
                // A missing UiTelbetix object or Contenuto key makes getString throw before any
                // output is written. That failure is logged and rethrown as a malformed response.
                String contenuto = responseJson.getJSONObject("UiTelbetix").getString("Contenuto");
                // On success the GO output is cleared and SO receives UiTelbetix.Contenuto from the
                // reply.
                programEntry.setValue("£K11GO", new StringValue("",false));
                programEntry.setValue("£K11SO", new StringValue(contenuto,false));

            } catch (Exception e) {
                LOGGER.error("Exception parsing gateway response" + e);
                throw new Exception("Malformed gateway response");
            }
        }
    }

    /**
     * Reads the 1050-character elements of $K11SK from index 1: a 50-character name, then a
     * 1000-character value, both trimmed. It stops at the first blank name, and a repeated name
     * takes the last value.
     */
    private LinkedHashMap<String, String> getK11SKVariablesFromArrayOfDS(ArrayValue value) {
        LinkedHashMap<String, String> variables = new LinkedHashMap<>();
        FieldDefinition fd1 = new FieldDefinition("£K11S_NM", new StringType(50, false), 0, 50, null, null, null, null, false, null, null, false);
        FieldDefinition fd2 = new FieldDefinition("£K11S_VA", new StringType(1000, false), 50, 1000, null, null, null, null, false, null, null, false);

        for (int i = 1; i < value.arrayLength() + 1; i++) {
            DataStructValue ds = new DataStructValue(value.getElement(i).asString().getValue(), 1050);
            String name = ds.get(fd1).asString().getValue().trim();
            String variableValue = ds.get(fd2).asString().getValue().trim();
            if (name.isEmpty()) break;
            variables.put(name, variableValue);
        }
        return variables;
    }

    /**
     * Same walk for $K11EK, whose 5050-character elements carry a 5000-character value after the
     * 50-character name.
     */
    private LinkedHashMap<String, String> getK11EKVariablesFromArrayOfDS(ArrayValue value) {
        LinkedHashMap<String, String> variables = new LinkedHashMap<>();
        FieldDefinition fd1 = new FieldDefinition("£K11E_NM", new StringType(50, false), 0, 50, null, null, null, null, false, null, null, false);
        FieldDefinition fd2 = new FieldDefinition("£K11E_VA", new StringType(5000, false), 50, 5000, null, null, null, null, false, null, null, false);

        for (int i = 1; i < value.arrayLength() + 1; i++) {
            DataStructValue ds = new DataStructValue(value.getElement(i).asString().getValue(), 5050);
            String name = ds.get(fd1).asString().getValue().trim();
            String variableValue = ds.get(fd2).asString().getValue().trim();
            if (name.isEmpty()) break;
            variables.put(name, variableValue);
        }
        return variables;
    }

    /**
     * Jackson serialises the annotated fields under the keys "sub", "msgout", "method", "PAYLOAD"
     * and "MD5", e.g.
     * {"sub":"ABC.X.GET","msgout":{...},"method":"GET","PAYLOAD":"...","MD5":"..."}.
     */
    private class K11PayloadDTO {

        @JsonProperty("sub")
        private String sub = "";

        @JsonProperty("msgout")
        private Map<String, String> msgout = new HashMap<>();

        @JsonProperty("method")
        private String method = "";

        @JsonProperty("PAYLOAD")
        private String payload = "";

        @JsonProperty("MD5")
        private String md5 = "";

        public K11PayloadDTO() {}

        public void setSub(String sub) {
            this.sub = sub;
        }

        public void setMsgout(Map<String, String> msgout) {
            this.msgout = msgout;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setPayload(String payload) {
            this.payload = payload;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
