/*
 * Stand-in for the AWS S3 and Systems Manager (Parameter Store) endpoints, for the tests and the
 * example: an HTTPS server on 127.0.0.1 that answers the calls the library makes from what was
 * stored in it.
 */
package aws;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AwsStub {

  private static final ObjectMapper JSON = new ObjectMapper();
  private static AwsStub running;

  /** The Parameter Store's parameters, by name: whoever starts the stand-in fills it. */
  public final Map<String, String> parameters = new ConcurrentHashMap<>();

  private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
  private final HttpsServer server;

  private record StoredObject(byte[] body, String contentType) {
  }

  /**
   * Starts the stand-in once per JVM, since the SDK reads its regions file once, and points the
   * SDK's default clients at it.
   */
  public static synchronized AwsStub start() throws Exception {
    if (running == null) {
      running = new AwsStub();
    }
    return running;
  }

  private AwsStub() throws Exception {
    Path dir = Files.createTempDirectory("aws-stub");
    Path keystore = dir.resolve("stub.p12");
    char[] password = "changeit".toCharArray();
    Process keytool = new ProcessBuilder(
        Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
        "-keyalg", "RSA", "-alias", "stub", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12",
        "-keystore", keystore.toString(), "-storepass", "changeit").inheritIO().start();
    if (keytool.waitFor() != 0) {
      throw new IllegalStateException("keytool could not make the certificate");
    }
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keystore)) {
      keys.load(in, password);
    }
    KeyManagerFactory keyManagers =
        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, password);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keyManagers.getKeyManagers(), null, null);

    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", this::handle);
    server.start();

    StringBuilder regions =
        new StringBuilder("<XmlResponse><Regions><Region><Name>us-east-1</Name>");
    for (String service : new String[] {"s3", "ssm"}) {
      regions.append("<Endpoint><ServiceName>").append(service)
          .append("</ServiceName><Http>true</Http><Https>true</Https><Hostname>127.0.0.1:")
          .append(server.getAddress().getPort()).append("</Hostname></Endpoint>");
    }
    Path regionsFile = Files.writeString(dir.resolve("regions.xml"),
        regions.append("</Region></Regions></XmlResponse>"));
    System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regionsFile.toString());
    System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
    System.getProperties().putIfAbsent("aws.region", "us-east-1");
    System.getProperties().putIfAbsent("aws.accessKeyId", "stub");
    System.getProperties().putIfAbsent("aws.secretKey", "stub");
  }

  /** Stops the server, so that a program that used it can end. */
  public void stop() {
    server.stop(0);
  }

  /**
   * This stub checks no signatures or credentials, unlike AWS, which rejects requests whose
   * signature does not match.
   */
  private void handle(HttpExchange exchange) throws IOException {
    byte[] body = exchange.getRequestBody().readAllBytes();
    String path = exchange.getRequestURI().getRawPath().substring(1);
    int status = 200;
    if ("AmazonSSM.GetParameters".equals(exchange.getRequestHeaders().getFirst("X-Amz-Target"))) {
      exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
      body = getParameters(body);
    } else if ("PUT".equals(exchange.getRequestMethod())) {
      // This stub accepts any bucket name on write, unlike S3, which answers NoSuchBucket when the
      // bucket does not exist.
      objects.put(path,
          new StoredObject(body, exchange.getRequestHeaders().getFirst("Content-Type")));
      exchange.getResponseHeaders().set("ETag", etag(body));
      body = new byte[0];
    } else if (objects.containsKey(path)) {
      StoredObject object = objects.get(path);
      body = object.body();
      exchange.getResponseHeaders().set("Content-Type", object.contentType());
      exchange.getResponseHeaders().set("ETag", etag(body));
    } else {
      status = 404;
      body = ("<Error><Code>NoSuchKey</Code><Message>No object " + path + "</Message></Error>")
          .getBytes(StandardCharsets.UTF_8);
    }
    if ("HEAD".equals(exchange.getRequestMethod())) {
      exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
      body = new byte[0];
    }
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private byte[] getParameters(byte[] request) throws IOException {
    ObjectNode result = JSON.createObjectNode();
    ArrayNode found = result.putArray("Parameters");
    ArrayNode invalid = result.putArray("InvalidParameters");
    for (JsonNode name : JSON.readTree(request).get("Names")) {
      String value = parameters.get(name.asText());
      if (value == null) {
        invalid.add(name);
      } else {
        // Every found parameter is reported with Type String, and WithDecryption is ignored,
        // unlike Parameter Store, which returns each parameter's own type.
        found.addObject().put("Name", name.asText()).put("Value", value).put("Type", "String");
      }
    }
    return JSON.writeValueAsBytes(result);
  }

  private static String etag(byte[] body) {
    try {
      return '"' + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body)) + '"';
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
