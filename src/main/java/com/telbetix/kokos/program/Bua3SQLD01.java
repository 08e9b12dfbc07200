/*
 * Gives RPG callers a record cursor over one of three backends: a relational database through
 * JDBC, a MongoDB collection, or an InfluxDB HTTP endpoint. The backend is picked per table from
 * the connection configurations of the user's environment. execute reads the function code from
 * £SQLD_FUNFU and dispatches to the matching step. OPEN starts the query, NXTREC returns one row
 * per call as a delimited string in £SQLDString, RETINT and WRITE describe the columns, EXEC runs
 * an update and CLOSE releases the JDBC connection. Connection, cursor, column names and cached
 * rows stay in instance fields between calls, so OPEN has to run first on the same instance.
 * Exceptions raised while handling a function are logged and reported back through £SQLD35 and
 * £SQLDCOD.
 */
package com.telbetix.kokos.program;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.telbetix.dbnative.ConnectionConfig;
import com.telbetix.kokos.sdk.annotations.DocsDopedCopy;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.rpgle.configuration.KokosRpgleConfiguration;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.rpgparser.interpreter.BooleanValue;
import com.telbetix.rpgparser.interpreter.IntValue;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bson.Document;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DocsDopedCopy(copy = "£SQLD", description = "SQL cursor with dynamic allocation", changed = true)
public class Bua3SQLD01 extends KokosProgram {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bua3SQLD01.class.getName());

    /**
     * Whole-word match, made case-insensitive where it is compiled in open. 'DELETE FROM t'
     * matches but 'DELETED' does not, while a SELECT with the word update inside a string literal
     * does match and is then not run as a query.
     */
    private static final String UPDATE_DB_OPERATION_PATTERN = "\\b(INSERT|UPDATE|DELETE)\\b";

    /**
     * Function codes compared with the trimmed £SQLD_FUNFU, so they are case-sensitive.
     */
    public static final String OPEN = "OPEN";
    public static final String NXTREC = "NXTREC";
    public static final String CLOSE = "CLOSE";
    public static final String RETINT = "RETINT";
    public static final String EXEC = "EXEC";
    public static final String WRITE = "WRITE";
    public static final String NAM = "NAM";
    /**
     * Method codes come from £SQLD_FUNME. MAT2 selects the RETINT layout, GRID the WRITE output,
     * and CSV, G18 or any other value the NXTREC separator.
     */
    public static final String MAT2 = "MAT2";
    public static final String G18 = "G18";
    public static final String CSV = "CSV";
    public static final String MAT = "MAT";
    public static final String GRID = "GRID";

    /**
     * Null until the first OPEN sets it from the table lookup. Each backend then reads its URL,
     * driver and credentials from it.
     */
    private ConnectionConfig connectionConfig;

    /**
     * Chosen in OPEN from the configured URL prefix; NXTREC dispatches on it.
     */
    private enum DBProtocol {
        JDBC,
        MONGO,
        INFLUX
    }
    /**
     * Separator that joins one row's values on the JDBC and MongoDB paths; the Influx path always
     * joins with a pipe.
     */
    private enum RecordFormat
    {
        CSV(";"),
        G18(" "),
        MAT("|");

        String separator;
        RecordFormat(String separator)
        {
            this.separator = separator;
        }
    }

    /**
     * JDBC until an OPEN picks another backend, and it keeps its last value across later calls.
     */
    private DBProtocol dbProtocol = DBProtocol.JDBC;
    /**
     * Reset on every NXTREC from £SQLD_FUNME, so each call can choose its own separator.
     */
    private RecordFormat recordFormat = RecordFormat.MAT;

    /**
     * Reused by later OPENs while non-null, and released by CLOSE or by the error path in execute.
     */
    private Connection connection = null;
    /**
     * Assigned only when the OPEN statement is a query, so a JDBC NXTREC needs such an OPEN before
     * it.
     */
    private ResultSet rs;
    /**
     * Column order for building rows and for the RETINT and WRITE descriptions. It is recreated
     * empty on every OPEN and filled by the backend-specific open.
     */
    private List<String> columnNames;

    private MongoClient mongoClient;
    private MongoCursor<Document> mongoCursor;
    /**
     * First document, read ahead during OPEN to learn the column names; the next NXTREC hands it
     * out and clears it.
     */
    private Document firstDoc;

    /**
     * Values array of the first series; it stays null until the first Influx NXTREC sends the
     * query.
     */
    private JSONArray influxRows = null;
    /**
     * Index of the next cached row to return.
     */
    private int influxRowCount;

    /**
     *
     * @param params the parameters to be passed back and forth between the TELBETIX program and the RPG program
     * @param context the context embeds references to various information that could be useful to effectively create
     *               a Kokos program
     * @return map containing values for the RPG program variables receiving the requested information
     */
    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        // The helper maps the flat parameters onto the B£SQLD01 interface, so subfields such as
        // £SQLD_ERROR.£SQLD35 can be set by name.
        RpgProgramHelper program = getRpgProgramHelper("B£SQLD01");
        RpgProgramHelper.ProgramEntry programEntry = program.newProgramEntryByParams(params);
        try {
            // Clears the error flag first, so a success after an earlier failure is not reported
            // as failed.
            programEntry.setFieldValue("£SQLD_ERROR", "£SQLD35", BooleanValue.Companion.getFALSE());

            String function = programEntry.getValue("£SQLD_FUNFU").asString().getValue().trim();
            if (function.equals(OPEN)) {
                open(programEntry, context);
            }
            else if (function.equals(NXTREC)) {
                String method = programEntry.getValue("£SQLD_FUNME").asString().getValue().trim();
                // A blank or unknown method falls back to MAT, so rows are then joined with '|'.
                switch (method)
                {
                    case CSV:
                        recordFormat = RecordFormat.CSV;
                        break;
                    case G18:
                        recordFormat = RecordFormat.G18;
                        break;
                    default:
                        recordFormat = RecordFormat.MAT;
                        break;
                 }
                if(dbProtocol.equals(DBProtocol.MONGO))
                    readMongoDB(programEntry);
                else if(dbProtocol.equals(DBProtocol.INFLUX))
                    readInflux(programEntry);
                else
                    read(programEntry);
            }
            else if (function.equals(RETINT)) {
                retInt(programEntry);
            } else if (function.equals(EXEC)) {
                exec(programEntry);
            } else if (function.equals(CLOSE)) {
                close();
            } else if (function.equals(WRITE)) {
                write(programEntry);
            } else {
                // Goes to the catch below, so an unknown function comes back as error -1 rather
                // than an exception.
                throw new Exception("Function not handled");
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            // On failure the caller sees £SQLD35 true and £SQLDCOD -1. The JDBC connection is
            // closed and dropped so the next OPEN reconnects, and the MongoDB client is closed.
            programEntry.setFieldValue("£SQLD_ERROR", "£SQLD35", BooleanValue.Companion.getTRUE());
            programEntry.setFieldValue("£SQLD_ERROR", "£SQLDCOD", new IntValue(-1));
            if(connection != null) {
                connection.close();
                connection = null;
            }
            if(mongoClient != null) {
                mongoClient.close();
            }
        }

        // The parameters updated through programEntry carry the row in £SQLDString and the status
        // fields back to the RPG program.
        return programEntry.getParams();
    }

    /**
     * Looks for the first configuration whose file name equals £SQLDTable, ignoring case, then for
     * a '*' entry as fallback. If neither exists, OPEN fails.
     */
    private void open(RpgProgramHelper.ProgramEntry params, ExecutionContext context) throws Exception
    {
        String table = params.getValue("£SQLDTable").asString().getValue().trim();
        List<ConnectionConfig> reloadConnectionConfigs = KokosRpgleConfiguration.getInstance().getReloadConnectionConfigs().get(context.getUser().getEnvironment());
        connectionConfig = reloadConnectionConfigs.stream().filter(c -> c.getFileName()
                .equalsIgnoreCase(table)).findFirst().orElse(null);
        if (connectionConfig == null) {
            connectionConfig = reloadConnectionConfigs.stream().filter(c -> c.getFileName()
                    .equalsIgnoreCase("*")).findFirst().orElse(null);
            if(connectionConfig == null) {
                throw new Exception("Configuration for table " + table + " not found");
            }
        }
        // Columns are rebuilt on each OPEN, so a new cursor never inherits the previous one's
        // names.
        this.columnNames = new ArrayList<>();
        // A URL starting 'mongodb' goes to MongoDB and one starting 'influx' to InfluxDB; anything
        // else is treated as a JDBC URL.
        if (connectionConfig.getUrl().startsWith("mongodb"))
        {
            dbProtocol = DBProtocol.MONGO;
            openMongoDB(params);
        }
        else if (connectionConfig.getUrl().startsWith("influx"))
        {
            dbProtocol = DBProtocol.INFLUX;
            openInflux(params);
        }
        else
        {
            dbProtocol = DBProtocol.JDBC;
            open(params);
        }
    }

    /**
     * Connects on first use, then runs queries and records their column names.
     */
    private void open(RpgProgramHelper.ProgramEntry params) throws Exception
    {
        // Cleared first, so a DML statement leaves no result set from an earlier OPEN behind.
        rs = null;

        if(this.connection == null) {
            // Loads the configured driver class so DriverManager can find it.
            Class.forName(connectionConfig.getDriver());
            // Copies the configured properties as strings; if two keys turn into the same string,
            // the later entry wins.
            Properties myProps = connectionConfig.getProperties().entrySet().stream()
                    .collect(Collectors.toMap(
                            e -> String.valueOf(e.getKey()),
                            e -> String.valueOf(e.getValue()),
                            (prev, next) -> next, Properties::new));

            // Credentials are added only for a non-blank user, and then replace any user or
            // password from the properties.
            if(connectionConfig.getUser()!=null && !connectionConfig.getUser().isBlank()){
                myProps.put("user", connectionConfig.getUser());
                myProps.put("password", connectionConfig.getPassword());
            }
            this.connection = DriverManager.getConnection(connectionConfig.getUrl(), myProps);
        }
        String statement = params.getValue("£SQLDString").asString().getValue().trim();
        Matcher updateDbOperationMatcher = Pattern.compile(UPDATE_DB_OPERATION_PATTERN, Pattern.CASE_INSENSITIVE).matcher(statement);
        // INSERT, UPDATE and DELETE statements are not executed here. OPEN then leaves rs null and
        // the column list empty; such statements are run through EXEC.
        if (!updateDbOperationMatcher.find()) {
            Statement st = this.connection.createStatement();
            rs = st.executeQuery(statement);
            ResultSetMetaData rsmd = rs.getMetaData();
            // JDBC column indexes start at 1, hence i + 1.
            for (int i = 0; i < rsmd.getColumnCount(); i++) {
                this.columnNames.add(rsmd.getColumnName(i + 1));
            }
        }
    }

    /**
     * For MAT2, builds one 100-character entry per column and concatenates them all into
     * £SQLDString; other methods leave it unchanged.
     */
    private void retInt(RpgProgramHelper.ProgramEntry program) throws Exception {
        String funme = program.getValue("£SQLD_FUNME").asString().getValue().trim();
        if (funme.equals(MAT2)) {
            String value = "";
            for (int i = 0; i < this.columnNames.size(); i++) {
                String column = this.columnNames.get(i);
                StringBuilder sb = new StringBuilder();
                // Entry layout: the name padded or cut to 10 characters, again to 30, then 20
                // blanks, 'O' at offset 60 and blanks up to 100. For column ID that is 'ID' plus 8
                // blanks, 'ID' plus 28 blanks, 20 blanks, 'O' and 39 blanks.
                if (column.length() < 10) {
                    sb.append(column + new String(new char[10 - column.length()]).replace('\0', ' '));
                } else {
                    sb.append(column.substring(0, 10));
                }
                if (column.length() < 30) {
                    sb.append(column + new String(new char[30 - column.length()]).replace('\0', ' '));
                } else {
                    sb.append(column.substring(0, 30));
                }
                sb.append(new String(new char[20]).replace('\0', ' '));
                sb.append("O");
                sb.append(new String(new char[100 - (sb.toString().length())]).replace('\0', ' '));
                value += sb.toString();
            }
            program.setValue("£SQLDString", new StringValue(value, false));
        }
    }

    /**
     * Returns the next JDBC row with each value trimmed and SQL NULL as an empty field. £SQLDCOD
     * is 0 for a row, or 100 with an empty string once rows run out. With CSV and values 'A ',
     * null, 'C' the result is 'A;;C'.
     */
    private void read(RpgProgramHelper.ProgramEntry params) throws Exception
    {
        params.setFieldValue("£SQLD_ERROR", "£SQLDCOD", new IntValue(0));
        String value = "";
        if (this.rs.next()) {
            value = rs.getString(1) != null ?
                    rs.getString(1).trim() : "";
            // Columns 2 to n follow the first, each preceded by the separator.
            for(int i = 2; i < this.columnNames.size()+1; i++)
            {
                String fieldValue = rs.getString(i) ==null ?
                        "" : rs.getString(i).trim();
                value += (recordFormat.separator + fieldValue);
            }
        } else {
            value = "";
            params.setFieldValue("£SQLD_ERROR", "£SQLDCOD", new IntValue(100));
        }
        params.setValue("£SQLDString", new StringValue(value, false));
    }

    /**
     * Releases only the JDBC connection. A close failure is ignored and the field is still
     * cleared, so a later OPEN reconnects; MongoDB and Influx state is left as it is.
     */
    private void close()
    {
        if(this.connection != null) {
            try {
                this.connection.close();
            }
            catch (SQLException ignore) {
            }
            this.connection = null;
        }
    }

    /**
     * Runs £SQLDString as an update on the connection of a previous JDBC OPEN. The statement is
     * closed afterwards and the affected-row count is not returned.
     */
    private void exec(RpgProgramHelper.ProgramEntry params) throws Exception
    {
        try (Statement statement = this.connection.createStatement()) {
            String statementString = params.getValue("£SQLDString").asString().getValue().trim();
            statement.executeUpdate(statementString);
        }
    }

    /**
     * For GRID, prints one output column per name from the last OPEN, with the name as both code
     * and text; other methods print nothing.
     */
    private void write(RpgProgramHelper.ProgramEntry program) throws Exception {
        String funme = program.getValue("£SQLD_FUNME").asString().getValue().trim();
        if (funme.equals(GRID)) {
            for (int i = 0; i < columnNames.size(); i++) {
                // TODO We could add the length of the database field
                this.getTelbetixDataStructurePrinter().printTelbetixColumn(this.getOut(), TelbetixColumnBuilder.builder().code(columnNames.get(i)).text(columnNames.get(i)).io("O").build());
            }
        }
    }

    /**
     * Uses £SQLDString as a JSON filter on the collection named by £SQLDTable, and reads the first
     * match ahead to derive the columns.
     */
    private void openMongoDB(RpgProgramHelper.ProgramEntry params) throws Exception
    {
        // Closes a client left by an earlier OPEN before creating a new one.
        if(this.mongoClient != null) {
            mongoClient.close();
        }
        //TODO Add a check on the collection table. If nullo, we could query all collections looking for the query.
        String collection = params.getValue("£SQLDTable").asString().getValue().trim();
        //TODO query could not be json but sql. Must be checked for compatibility with the rpg programs, probably they send json
        String rawQuery = params.getValue("£SQLDString").asString().getValue().trim();
        // Document.parse needs JSON text such as {"status": "A"}; anything else throws and OPEN
        // reports an error.
        Document query = Document.parse(rawQuery);
        URI uri = new URI(connectionConfig.getUrl()); // mongodb://localhost:27017/example
        // With a non-blank user, rebuilds the URI with user:password as user info and keeps host,
        // port, path, query and fragment.
        if(connectionConfig.getUser()!=null && !connectionConfig.getUser().isBlank()){
            uri = new URI(
                    uri.getScheme(),
                    connectionConfig.getUser() + ":" + connectionConfig.getPassword(),
                    uri.getHost(),
                    uri.getPort(),
                    uri.getPath(),
                    uri.getQuery(),
                    uri.getFragment());
        }
        String path = uri.getPath();
        // The database name is the path without its leading slash, so '/sales' gives 'sales' and
        // an empty path gives an empty name.
        String databaseName = (path.length()>0) ? path.substring(1) : "";
        //TODO check for parameters or options

        mongoClient = MongoClients.create(uri.toString());
        MongoDatabase mongoDatabase = mongoClient.getDatabase(databaseName);
        MongoCollection<Document> mongoCollection = mongoDatabase.getCollection(collection);

        mongoCursor = mongoCollection.find(query).cursor();
        // workaround: we have to fill the column names and read the first record because
        // the program state will be the first record fields
        if(mongoCursor.hasNext()) {
            firstDoc = mongoCursor.next();
            // Columns are the first document's keys in its field order; later documents are read
            // through these keys only.
            for(String key : firstDoc.keySet())
            {
                this.columnNames.add(key);
            }
        }
    }

    /**
     * Returns the read-ahead document first, then the cursor's documents. Values are joined with
     * the separator through toString, untrimmed, and absent keys give empty fields.
     */
    private void readMongoDB(RpgProgramHelper.ProgramEntry params) throws Exception
    {
        params.setFieldValue("£SQLD_ERROR", "£SQLDCOD", new IntValue(0));
        String value = "";
        Document doc = null;
        if (firstDoc != null) {
            doc = firstDoc;
            firstDoc = null;
        } else if (mongoCursor.hasNext()) {
            doc = mongoCursor.next();
        }
        else {
            // With no document left, £SQLDCOD is 100 and the returned string is empty.
            params.setFieldValue("£SQLD_ERROR", "£SQLDCOD", new IntValue(100));
        }

        // Both checks matter: doc is null at the end of the cursor, and an empty result at OPEN
        // leaves no column names.
        if (doc != null && this.columnNames.size()>0) {
            value = doc.get(this.columnNames.get(0)) !=null ? doc.get(this.columnNames.get(0)).toString() : "";
            for(int i = 1; i < this.columnNames.size(); i++)
            {
                String fieldValue = doc.get(this.columnNames.get(i)) !=null ? doc.get(this.columnNames.get(i)).toString() : "";
                value += (recordFormat.separator + fieldValue);
            }
        }
        params.setValue("£SQLDString", new StringValue(value, false));
    }

    /**
     * Only checks that the server answers on the configured URL plus /health after the 'influx:'
     * prefix is stripped. A connection failure aborts OPEN, but the response is not examined.
     */
    private void openInflux(RpgProgramHelper.ProgramEntry params) throws Exception
    {
        HttpClient httpClient = HttpClient.newHttpClient();
        String url = this.connectionConfig.getUrl().replaceFirst("influx:", "");
        HttpRequest httpRequest = HttpRequest.newBuilder()
                .uri(URI.create(url + "/health"))
                .timeout(Duration.ofMinutes(1))
                .header("Content-Type", "application/json")
                .GET()
                .build();

        httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * On the first call, posts £SQLDString as the q form parameter and caches the rows. Each call
     * returns one row joined by '|', and sets £SQLDCOD 100 and £SQLD35 true once no row is left.
     */
    private void readInflux(RpgProgramHelper.ProgramEntry params) throws Exception
    {
        String url = this.connectionConfig.getUrl().replaceFirst("influx:", "");
        String dbName = url.substring(url.lastIndexOf('/') + 1);
        url = url.substring(0, url.lastIndexOf('/'));
        params.setFieldValue("£SQLD_ERROR", "£SQLDCOD", new IntValue(0));
        // The query is read here only, while influxRows is null; later calls page through the
        // cached rows.
        if (influxRows == null) {
            Map<String, String> form = new HashMap<>();
            form.put("db", dbName);
            form.put("q", params.getValue("£SQLDString").asString().getValue().trim());
            // Builds the form body from the db and q pairs with values URL-encoded in UTF-8; the
            // HashMap decides which pair comes first.
            var urlEncodedString = form.entrySet().stream()
                    .map(p -> p.getKey() + "=" + URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));

            HttpClient httpClient = HttpClient.newHttpClient();
            HttpRequest httpRequest = HttpRequest.newBuilder()
                    .uri(URI.create(url + "/query"))
                    .timeout(Duration.ofMinutes(1))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(urlEncodedString))
                    .build();

            HttpResponse<String> httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
            int code = httpResponse.statusCode();
            // Status codes from 200 to 300 inclusive pass. Anything else, such as 400 for a bad
            // query, throws with the response body as message.
            if (code < 200 || code > 300 ) {
                throw new Exception(httpResponse.body());
            }
            JSONObject influxResult = new JSONObject(httpResponse.body());
            // Only the first series of the first result is used; a response without results or
            // series makes getJSONArray or get throw JSONException.
            JSONObject serie = (JSONObject) ((JSONObject) influxResult.getJSONArray("results").get(0)).getJSONArray("series").get(0);
            influxRows = serie.getJSONArray("values");
            influxRowCount = 0;
            // An empty values array ends the cursor at once with an empty string, code 100 and the
            // error flag set.
            if (!(influxRows.length()>0)) {
                params.setValue("£SQLDString", new StringValue("", false));
                params.setFieldValue("£SQLD_ERROR", "£SQLDCOD", new IntValue(100));
                params.setFieldValue("£SQLD_ERROR", "£SQLD35", BooleanValue.Companion.getTRUE());
            } else {
                StringBuilder row = new StringBuilder();
                JSONArray fields = influxRows.getJSONArray(0);
                boolean firstField = true;
                for (int i = 0; i < fields.length(); i++) {
                    if (firstField) {
                        row.append(fields.get(i).toString());
                        firstField = false;
                    } else {
                        row.append("|").append(fields.get(i).toString());
                    }
                }
                // Row 0 was just returned, so the next call starts at index 1.
                influxRowCount = 1;
                params.setValue("£SQLDString", new StringValue(row.toString(), false));

            }
        }
        else if (influxRows.length() > influxRowCount) {
            StringBuilder row = new StringBuilder();
            JSONArray fields = influxRows.getJSONArray(influxRowCount);
            boolean firstField = true;
            for (int i = 0; i < fields.length(); i++) {
                if (firstField) {
                    row.append(fields.get(i).toString());
                    firstField = false;
                } else {
                    row.append("|").append(fields.get(i).toString());
                }
            }
            influxRowCount++;
            params.setValue("£SQLDString", new StringValue(row.toString(), false));
        } else {
            params.setValue("£SQLDString", new StringValue("", false));
            params.setFieldValue("£SQLD_ERROR", "£SQLDCOD", new IntValue(100));
            params.setFieldValue("£SQLD_ERROR", "£SQLD35", BooleanValue.Companion.getTRUE());
        }
    }
}
