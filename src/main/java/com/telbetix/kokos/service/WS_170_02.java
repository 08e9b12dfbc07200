/*
 * Answers the SEARCH service call by sending the first input object's identifier as a query to an
 * HTTP search service and turning its JSON hits into a table. Seven fixed columns are written
 * first. The query is then issued as a GET against the service's JSON endpoint, and the response
 * body is read into one string and parsed. Each entry of response.result becomes one row whose
 * cells are matched to the columns by name. A non-200 status throws an exception after the column
 * headers have already been written.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class WS_170_02 extends KokosService {

    /**
     * Base address of the search service; the endpoint path and query string are appended at the
     * request.
     */
    private static final String FESS_URL = "http://search.example:8080";

    @ServiceMethod("SEARCH")
    public void funSearch(Fun fun, ExecutionContext context) throws Exception {

        String search = "telbetix://" +
                fun.getObj1().getT() + ";" +
                fun.getObj1().getP() + ";" +
                fun.getObj1().getK() + ";";

        // Columns come before the request, so they are emitted even when the search later fails.
        // Their order differs from the order of fields in each row, but cells are matched to
        // columns by code.
        writeColumn(TelbetixColumnBuilder.builder()
                .code("XXCODI")
                .text("Object id")
                .build()
                );
        writeColumn(TelbetixColumnBuilder.builder()
                .code("XXFITY")
                .text("File type")
                .build()
        );
        writeColumn(TelbetixColumnBuilder.builder()
                .code("XXTITL")
                .text("Title")
                .build()
        );
        writeColumn(TelbetixColumnBuilder.builder()
                .code("XXDIGE")
                .text("Tags")
                .build()
        );
        writeColumn(TelbetixColumnBuilder.builder()
                .code("XXCONT")
                .text("Content description")
                .build()
        );
        writeColumn(TelbetixColumnBuilder.builder()
                .code("XXLINK")
                .text("Link")
                .build()
        );
        writeColumn(TelbetixColumnBuilder.builder()
                .code("XXFILE")
                .text("File name")
                .build()
        );

        URL url = new URL(FESS_URL + "/json?q=" + URLEncoder.encode(search, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.connect();

        // Reading the response code completes the request and blocks until the status line
        // arrives.
        int responsecode = conn.getResponseCode();

        // Only exactly 200 counts as success; redirects and other 2xx codes also end in an
        // exception.
        if(responsecode != 200) {
            conn.disconnect();
            throw new Exception("HttpResponseCode: " + responsecode);
        } else {
            // nextLine drops line terminators, so lines are joined without separators. This is
            // harmless for JSON because string values cannot contain raw newlines.
            String inline = "";
            Scanner scanner = new Scanner(conn.getInputStream());

            //Write all the JSON data into a string using a scanner
            while (scanner.hasNext()) {
                inline += scanner.nextLine();
            }

            //Close the scanner
            scanner.close();

            // The body must be an object with a "response" object holding a "result" array; the
            // casts and get calls throw if that shape is missing.
            JSONObject data_obj = new JSONObject(inline);
            JSONObject response =  (JSONObject) data_obj.get("response");
            JSONArray results = (JSONArray) response.get("result");

            // An empty result array writes no rows and leaves just the column headers.
            for(Object result : results) {
                JSONObject record = (JSONObject) result;
                writeRow(TelbetixRowBuilder.builder()
                        .field(
                                TelbetixCellBuilder.builder()
                                        .telbetixObject(
                                                TelbetixObjectBuilder.builder()
                                                        .k(record.get("doc_id").toString())
                                                        .build()
                                        )
                                        .name("XXCODI")
                                        .build()
                        )
                        .field(
                                TelbetixCellBuilder.builder()
                                        .telbetixObject(
                                                TelbetixObjectBuilder.builder()
                                                        .k(record.get("title").toString())
                                                        .build()
                                        )
                                        .name("XXTITL")
                                        .build()
                        )
                        .field(
                                TelbetixCellBuilder.builder()
                                        .telbetixObject(
                                                TelbetixObjectBuilder.builder()
                                                        .k(record.get("filetype").toString())
                                                        .build()
                                        )
                                        .name("XXFITY")
                                        .build()
                        )
                        .field(
                                TelbetixCellBuilder.builder()
                                        .telbetixObject(
                                                TelbetixObjectBuilder.builder()
                                                        .k(record.get("digest").toString())
                                                        .build()
                                        )
                                        .name("XXDIGE")
                                        .build()
                        )
                        .field(
                                TelbetixCellBuilder.builder()
                                        .telbetixObject(
                                                TelbetixObjectBuilder.builder()
                                                        .k(record.get("content_title").toString())
                                                        .build()
                                        )
                                        .name("XXCONT")
                                        .build()
                        )
                        .field(
                                TelbetixCellBuilder.builder()
                                        .telbetixObject(
                                                TelbetixObjectBuilder.builder()
                                                        .k(record.get("url_link").toString().replace("file:", "").replace("/", "\\"))
                                                        .build()
                                        )
                                        .name("XXLINK")
                                        .build()
                        )
                        .field(
                                TelbetixCellBuilder.builder()
                                        .telbetixObject(
                                                TelbetixObjectBuilder.builder()
                                                        .k(record.get("filename").toString())
                                                        .build()
                                        )
                                        .name("XXFILE")
                                        .build()
                        )
                        .build()
                );
            }
        }
    }
}
