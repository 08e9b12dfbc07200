/*
 * Answers INV.URL with an XML document holding one link to an archived invoice. getUrl first logs
 * in to a document service over HTTP to obtain a passport, then searches with it for the invoice
 * named by the first object's key and the second object's parameter and key. A failure while
 * getting the URL is logged and not rethrown: the link becomes about:blank and the exception
 * message is added to the same XML as an error message. getPayload performs both HTTP calls and
 * checks their JSON replies.
 */
package com.telbetix.kokos.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.StringEscapeUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MU_173_01 extends KokosService {

  private static final Logger LOGGER = LoggerFactory.getLogger(MU_173_01.class.getName());

  @ServiceMethod("INV.URL")
  public void getInvoiceUrl(Fun fun, ExecutionContext context) throws Exception {
    writeRawData(getXmlData(fun));
  }

  /**
   * The exception is kept instead of thrown, so a complete XML reply is written whether or not the
   * URL lookup succeeded.
   */
  private String getXmlData(Fun fun) throws Exception {
    Exception ex = null;
    String url = null;
    String xml = "";
    try {
      url = getUrl(fun);
    } catch (Exception e) {
      LOGGER.error("Error on url download retrieving", e);
      ex = e;
    }

    // The function value and the URL are XML-escaped because they are placed inside attribute
    // values.
    xml += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<Base Testo=\"  - \"><Service Titolo1=\"\" Titolo2=\"\" Funzione=\"" + StringEscapeUtils.escapeXml(String.valueOf(fun.getFunction()))
        + "\" Servizio=\"MU_173_01\" TSep=\".\" DSep=\",\" IdFun=\"1207142607290\" NumSes=\"690327\"/>"
        + "<Header><Livello Caratteristiche=\"A01\"/></Header>" + getLinksAndMessages(url, ex) + "</Base>";

    return xml;
  }

  private String getLinksAndMessages(String url, Exception e) {
    // A missing URL, after a failed lookup, is replaced by about:blank so the Link element is
    // always present.
    String linksAndMessages = "<Links><Link URL=\"" + (url == null ? "about:blank" : StringEscapeUtils.escapeXml(url)) + "\"/></Links>";
    if (e != null) {
      // An exception without a message still produces the text "Error: null".
      String message = e.getMessage() == null ? "null" : StringEscapeUtils.escapeXml(e.getMessage());
      linksAndMessages += "<Messaggi><Messaggio Testo=\"Error: " + message + "\" Gravity=\"ERROR\" Mode=\"PN\" Tipo=\"INFO\"/><Esito Stato=\"OK\"/></Messaggi>";
    }

    return linksAndMessages;
  }

  private String getUrl(Fun fun) throws Exception {
    // Order matters: the search request needs the passport from the login as a header.
    String token = getToken();
    return getInvoiceUrl(fun, token);
  }

  private String getToken() throws Exception {
    String loginUrl = getApiContext()
        + "/host/svc/v1/security/rest/login?username=${username}&password=${password}&applicationName=YOUR_APPLICATION_NAME";
    // The placeholders are filled by plain text replacement into the query string.
    loginUrl = loginUrl.replace("${username}", getUserName()).replace("${password}", getPassword());
    HttpRequest request = HttpRequest.newBuilder(new URI(loginUrl)).GET().build();
    // The passport is read from Result.Passport of the login JSON; a reply without Result fails
    // here and is reported like any other lookup failure.
    return (String) ((Map) getPayload(request).get("Result")).get("Passport");
  }

  private String getInvoiceUrl(Fun fun, String token) throws Exception {
    String customerId = fun.getObj1().getK();
    // The second object's parameter must hold type and yy separated by a dot, for example "FT.24"
    // gives type "FT" and yy "24"; without a dot the index 1 access throws.
    String type = fun.getObj2().getP().split("\\.")[0];
    String yy = fun.getObj2().getP().split("\\.")[1];
    String number = fun.getObj2().getK();
    // The search text joins yy, number, type and customer with '+' and asks for a single result
    // sorted by ModifiedDate.
    String findUrl = getApiContext()
        + "/host/svc/v1/Documents/rest/Find?text=${yy}+${number}+${type}+${customerId}&useFulltext=false&pageIndex=0&pageSize=1&sortProperty=ModifiedDate&sortDirection=1";
    findUrl = findUrl.replace("${customerId}", customerId).replace("${type}", type).replace("${yy}", yy)
        .replace("${number}", number);

    HttpRequest request = HttpRequest.newBuilder(new URI(findUrl)).header("x-plain-passport", token)
        .header("x-plain-application", "YOUR_APPLICATION_NAME").GET().build();
    Map<?, ?> payLoad = getPayload(request);

    // VirtualCount is parsed as a float and truncated, so "1" or "1.0" selects the first result's
    // OpenUrl, while zero or any larger count throws with the invoice's canonical form.
    float numberInv = Float.parseFloat(payLoad.get("VirtualCount").toString());
    switch ((int) numberInv) {
      case 0:
        throw new Exception("Unable to find archived document for invoice " + fun.getObj2().getCanonicalForm());
      case 1:
        return (String) ((Map) ((List) payLoad.get("Result")).get(0)).get("OpenUrl");
      default:
        throw new Exception(
            "Unable to find an unique archived document for invoice " + fun.getObj2().getCanonicalForm());
    }
  }

  private Map<?, ?> getPayload(HttpRequest request) throws Exception {
    HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    // Any status other than 200 throws with the status and body, for the search as well as the
    // login.
    if (response.statusCode() != 200)
      throw new Exception(String.format("Error verified on login - Status code %1$s - Body %2$s", response.statusCode(),
          response.body()));

    Map<?, ?> payload = new ObjectMapper().readValue(response.body(), Map.class);
    // HasFailed must be present as a boolean; when true, the service's Message becomes the
    // exception text.
    if ((Boolean) payload.get("HasFailed"))
      throw new Exception(String.format("Error verified - Message %1$s", payload.get("Message")));
    return payload;
  }

  private String getApiContext() {
    return "https://documents.example/ddm";
  }

  private CharSequence getUserName() {
    return "YOUR_USERNAME";
  }

  private CharSequence getPassword() {
    return "YOUR_PASSWORD";
  }
}
