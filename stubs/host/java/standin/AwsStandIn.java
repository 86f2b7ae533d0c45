/*
 * Stand-in for the AWS services that the app reaches and that can't be had here: Cognito Identity
 * (GetId, GetCredentialsForIdentity: a plain sign-in stand-in handing out fresh temporary
 * credentials), DynamoDB (Query over the items of a data file) and SNS (platform endpoints and
 * topic subscriptions, kept in memory). It speaks HTTPS on 127.0.0.1; serve() points the AWS SDK
 * at it through the SDK's own regions-override property and has this JVM trust its certificate.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AwsStandIn {
    private static final String REGION = "eu-west-1";
    private static AwsStandIn running;

    private final HttpsServer server;
    private final SSLContext ssl;
    private final File regions;
    private volatile JSONObject data = new JSONObject();

    /** The DynamoDB queries received, by table name, a table it doesn't hold included. */
    public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    /** SNS endpoints: ARN to attributes. */
    public final Map<String, Map<String, String>> endpoints = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /** SNS subscriptions, as "topic endpoint". */
    public final List<String> subscriptions = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> identities = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Starts the server once per class loader and serves the given data file from now on: its
     * IdentityPools, PlatformApplications and Tables ({"Name": {"Keys": [hash, range], "Items": [..]}}).
     */
    public static synchronized AwsStandIn serve(File dataFile) throws Exception {
        if (running == null) {
            running = new AwsStandIn();
        }
        running.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        running.queries.clear();
        running.endpoints.clear();
        running.subscriptions.clear();
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", running.regions.getPath());
        HttpsURLConnection.setDefaultSSLSocketFactory(running.ssl.getSocketFactory());
        return running;
    }

    private AwsStandIn() throws Exception {
        File dir = Files.createTempDirectory("aws-stand-in").toFile();
        File store = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "stand-in", "-keypass", "stand-in").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "stand-in".toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "stand-in".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "aws-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();

        StringBuilder endpoints = new StringBuilder();
        for (String service : new String[]{"cognito-identity", "dynamodb", "sns"}) {
            endpoints.append("<Endpoint><ServiceName>").append(service).append("</ServiceName><Http>true</Http>")
                    .append("<Https>true</Https><Hostname>127.0.0.1:").append(server.getAddress().getPort())
                    .append("</Hostname></Endpoint>");
        }
        regions = new File(dir, "regions.xml");
        Files.write(regions.toPath(), ("<XmlResponse><Regions><Region><Name>" + REGION + "</Name>"
                + "<Domain>amazonaws.com</Domain>" + endpoints + "</Region></Regions></XmlResponse>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String request = body.toString("UTF-8");
            // Requests are routed by X-Amz-Target alone and their signatures are never checked, so
            // any credentials work; AWS rejects a request whose signature does not match.
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            if (target == null) {
                sns(exchange, form(request));
            } else {
                String op = target.substring(target.indexOf('.') + 1);
                JSONObject in = new JSONObject(request);
                JSONObject out = target.startsWith("DynamoDB") ? dynamo(op, in) : cognito(op, in);
                reply(exchange, 200, "application/x-amz-json-1.0", out.toString());
            }
        } catch (ServiceError e) {
            try {
                if (e.xml) {
                    reply(exchange, e.status, "text/xml", "<ErrorResponse><Error><Type>Sender</Type><Code>" + e.code
                            + "</Code><Message>" + xml(e.getMessage()) + "</Message></Error></ErrorResponse>");
                } else {
                    reply(exchange, e.status, "application/x-amz-json-1.0",
                            new JSONObject().put("__type", e.code).put("message", e.getMessage()).toString());
                }
            } catch (Exception ignored) {
                exchange.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private JSONObject cognito(String op, JSONObject in) throws Exception {
        if (op.equals("GetId")) {
            String pool = in.getString("IdentityPoolId");
            if (!listed("IdentityPools", pool)) {
                throw new ServiceError(400, "ResourceNotFoundException", "IdentityPool '" + pool + "' not found.", false);
            }
            String id = REGION + ":" + UUID.randomUUID();
            identities.add(id);
            return new JSONObject().put("IdentityId", id);
        }
        if (op.equals("GetCredentialsForIdentity")) {
            String id = in.getString("IdentityId");
            if (!identities.contains(id)) {
                throw new ServiceError(400, "ResourceNotFoundException", "Identity '" + id + "' not found.", false);
            }
            JSONObject credentials = new JSONObject().put("AccessKeyId", "ASIA" + random())
                    .put("SecretKey", random()).put("SessionToken", random())
                    .put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            return new JSONObject().put("IdentityId", id).put("Credentials", credentials);
        }
        throw new ServiceError(400, "InvalidParameterException", "Unsupported operation " + op, false);
    }

    private JSONObject dynamo(String op, JSONObject in) throws Exception {
        String name = in.optString("TableName");
        JSONObject table = data.optJSONObject("Tables") == null ? null : data.getJSONObject("Tables").optJSONObject(name);
        if (!op.equals("Query")) {
            throw new ServiceError(400, "com.amazonaws.dynamodb.v20120810#ValidationException", "Unsupported operation " + op, false);
        }
        queries.add(name);
        if (table == null) {
            throw new ServiceError(400, "com.amazonaws.dynamodb.v20120810#ResourceNotFoundException",
                    "Requested resource not found", false);
        }
        // Any attribute may take any condition here, and only the first listed value is used.
        // DynamoDB requires EQ on the hash key, allows one condition on the range key, and also
        // supports BETWEEN and BEGINS_WITH.
        JSONObject conditions = in.getJSONObject("KeyConditions");
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray items = table.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = typed(items.getJSONObject(i));
            boolean matches = true;
            for (String attribute : (Iterable<String>) conditions::keys) {
                matches &= holds(item.optJSONObject(attribute), conditions.getJSONObject(attribute));
            }
            if (matches) {
                found.add(item);
            }
        }
        JSONArray keys = table.getJSONArray("Keys");
        if (keys.length() > 1) {
            String range = keys.getString(1);
            found.sort((a, b) -> compare(a.optJSONObject(range), b.optJSONObject(range)));
        }
        if (!in.optBoolean("ScanIndexForward", true)) {
            Collections.reverse(found);
        }
        // ScannedCount is the whole table here, whereas DynamoDB counts only the items the key
        // condition read. Limit and paging are ignored, so no LastEvaluatedKey is ever returned.
        return new JSONObject().put("Count", found.size()).put("ScannedCount", items.length())
                .put("Items", new JSONArray(found));
    }

    /** A data file's item in DynamoDB's typed JSON; {"DaysAgo": d, "Match": n} is MMDDNN of today less d days. */
    private static JSONObject typed(JSONObject plain) throws Exception {
        JSONObject item = new JSONObject();
        for (String name : (Iterable<String>) plain::keys) {
            Object value = plain.get(name);
            if (value instanceof JSONObject) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, -((JSONObject) value).getInt("DaysAgo"));
                value = (day.get(Calendar.MONTH) + 1) * 10000 + day.get(Calendar.DAY_OF_MONTH) * 100
                        + ((JSONObject) value).getInt("Match");
            }
            item.put(name, new JSONObject().put(value instanceof Number ? "N" : "S", value.toString()));
        }
        return item;
    }

    private static boolean holds(JSONObject value, JSONObject condition) throws Exception {
        if (value == null) {
            return false;
        }
        int c = compare(value, condition.getJSONArray("AttributeValueList").getJSONObject(0));
        switch (condition.getString("ComparisonOperator")) {
            case "EQ": return c == 0;
            case "GE": return c >= 0;
            case "GT": return c > 0;
            case "LE": return c <= 0;
            case "LT": return c < 0;
            default: throw new ServiceError(400, "com.amazonaws.dynamodb.v20120810#ValidationException",
                    "Unsupported operator " + condition.getString("ComparisonOperator"), false);
        }
    }

    private static int compare(JSONObject a, JSONObject b) {
        if (a.has("N") && b.has("N")) {
            return new BigDecimal(a.optString("N")).compareTo(new BigDecimal(b.optString("N")));
        }
        return a.optString(a.has("N") ? "N" : "S").compareTo(b.optString(b.has("N") ? "N" : "S"));
    }

    private void sns(HttpExchange exchange, Map<String, String> in) throws Exception {
        String action = in.get("Action");
        String result;
        if (action.equals("CreatePlatformEndpoint")) {
            String app = in.get("PlatformApplicationArn");
            if (!listed("PlatformApplications", app)) {
                throw new ServiceError(404, "NotFound", "PlatformApplication does not exist", true);
            }
            String arn = null;
            synchronized (endpoints) {
                for (Map.Entry<String, Map<String, String>> e : endpoints.entrySet()) {
                    // A prior endpoint with the same token is returned whatever attributes the
                    // request carries; SNS returns it only when the attributes also match, and
                    // otherwise fails.
                    if (e.getKey().startsWith(app.replace(":app/", ":endpoint/")) && in.get("Token").equals(e.getValue().get("Token"))) {
                        arn = e.getKey();
                    }
                }
                if (arn == null) {
                    arn = app.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
                    Map<String, String> attributes = new LinkedHashMap<String, String>();
                    attributes.put("Token", in.get("Token"));
                    attributes.put("Enabled", "true");
                    endpoints.put(arn, attributes);
                }
            }
            result = "<EndpointArn>" + xml(arn) + "</EndpointArn>";
        } else if (action.equals("GetEndpointAttributes")) {
            StringBuilder entries = new StringBuilder();
            for (Map.Entry<String, String> e : endpoint(in).entrySet()) {
                entries.append("<entry><key>").append(xml(e.getKey())).append("</key><value>")
                        .append(xml(e.getValue())).append("</value></entry>");
            }
            result = "<Attributes>" + entries + "</Attributes>";
        } else if (action.equals("SetEndpointAttributes")) {
            Map<String, String> attributes = endpoint(in);
            // Any attribute name is stored as given; SNS accepts only its known endpoint
            // attributes.
            for (int i = 1; in.containsKey("Attributes.entry." + i + ".key"); i++) {
                attributes.put(in.get("Attributes.entry." + i + ".key"), in.get("Attributes.entry." + i + ".value"));
            }
            result = "";
        } else if (action.equals("Subscribe")) {
            // Each call adds a row and a fresh ARN even for a pair already subscribed, whereas SNS
            // returns the existing subscription.
            subscriptions.add(in.get("TopicArn") + " " + in.get("Endpoint"));
            result = "<SubscriptionArn>" + xml(in.get("TopicArn")) + ":" + UUID.randomUUID() + "</SubscriptionArn>";
        } else {
            throw new ServiceError(400, "InvalidAction", "Unsupported action " + action, true);
        }
        reply(exchange, 200, "text/xml", "<" + action + "Response><" + action + "Result>" + result + "</" + action
                + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></"
                + action + "Response>");
    }

    private boolean listed(String list, String value) {
        JSONArray values = data.optJSONArray(list);
        for (int i = 0; values != null && i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, String> endpoint(Map<String, String> in) throws ServiceError {
        Map<String, String> attributes = endpoints.get(in.get("EndpointArn"));
        if (attributes == null) {
            throw new ServiceError(404, "NotFound", "Endpoint does not exist", true);
        }
        return attributes;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static class ServiceError extends Exception {
        final int status;
        final String code;
        final boolean xml;

        ServiceError(int status, String code, String message, boolean xml) {
            super(message);
            this.status = status;
            this.code = code;
            this.xml = xml;
        }
    }
}
