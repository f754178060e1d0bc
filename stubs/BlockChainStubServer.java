// Stand-in for the blockchain REST server that the module reaches at blockchain.url; it is not the real ledger.
// It keeps each contract's transactions and each vendor's certificate in memory and answers on localhost.
// Arguments: [port, default 8090] [certificate validity in days, default 365]

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BlockChainStubServer {

	private final Map<String, JsonArray> txLists = new HashMap<>();
	private final Map<String, JsonObject> certs = new HashMap<>();
	private final int validityDays;
	private long blockNum;

	private BlockChainStubServer(int validityDays) {
		this.validityDays = validityDays;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		BlockChainStubServer ledger = new BlockChainStubServer(args.length > 1 ? Integer.parseInt(args[1]) : 365);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ledger::handle);
		server.start();
		System.out.println("BlockChainStubServer listening on http://localhost:" + port);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		int status = 200;
		JsonElement answer;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer = answer(exchange.getRequestURI().getPath(), JsonParser.parseString(body).getAsJsonObject());
		} catch (Exception e) {
			status = 500;
			JsonObject error = new JsonObject();
			error.addProperty("message", e.toString());
			answer = error;
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private JsonElement answer(String path, JsonObject req) throws Exception {
		switch (path) {
		case "/econtract/saveContractInfo":
		case "/econtract/updateContractInfo":
			JsonObject cntrInfo = req.getAsJsonObject("cntrInfo");
			JsonObject tx = new JsonObject();
			tx.addProperty("blockNum", String.valueOf(++blockNum));
			tx.addProperty("action", path.endsWith("saveContractInfo") ? "save" : "update");
			tx.addProperty("txId", UUID.randomUUID().toString());
			tx.add("cntrInfo", cntrInfo);
			txLists.computeIfAbsent(cntrInfo.get("cntrNo").getAsString(), k -> new JsonArray()).add(tx);
			return tx;
		case "/econtract/findTxListUsingDate":
			String start = str(req, "startChDate"), end = str(req, "endChDate");
			JsonArray inRange = new JsonArray();
			for (JsonElement e : txList(req)) {
				String day = e.getAsJsonObject().getAsJsonObject("cntrInfo").get("cntrProgChDate").getAsString().substring(0, 10);
				if (("-1".equals(start) || day.compareTo(start) >= 0) && ("-1".equals(end) || day.compareTo(end) <= 0))
					inRange.add(e);
			}
			return inRange;
		case "/econtract/findContractInfoUsingTxId":
			for (JsonElement e : txList(req))
				if (e.getAsJsonObject().get("txId").getAsString().equals(str(req, "txId"))) return e;
			throw new IllegalArgumentException("no transaction " + str(req, "txId") + " of contract " + str(req, "cntrNo"));
		case "/econtract/deleteContractInfo":
			txLists.remove(str(req, "cntrNo"));
			return new JsonObject();
		case "/certificate/saveCertificate":
			return saveCertificate(str(req, "vdCd"), str(req, "certificate"));
		case "/certificate/registerCertificate":
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair keyPair = generator.generateKeyPair();
			JsonObject registered = saveCertificate(str(req, "vdCd"), pem("PUBLIC KEY", keyPair.getPublic().getEncoded())).deepCopy();
			registered.addProperty("privateKey", pem("PRIVATE KEY", keyPair.getPrivate().getEncoded()));
			return registered;
		case "/certificate/findCertificate":
			JsonObject cert = certs.get(str(req, "vdCd"));
			if (cert == null) throw new IllegalArgumentException("no certificate of vendor " + str(req, "vdCd"));
			return cert;
		case "/certificate/verifyCertificate":
			JsonObject stored = certs.get(str(req, "vdCd"));
			boolean verified = stored != null && Instant.now().isBefore(Instant.parse(str(stored, "notAfter")));
			JsonObject verification = new JsonObject();
			verification.addProperty("vdCd", str(req, "vdCd"));
			verification.addProperty("verified", verified);
			if (!verified) verification.addProperty("state", stored == null ? "notexists" : "expired");
			return verification;
		case "/certificate/deleteCertificate":
			certs.remove(str(req, "vdCd"));
			return new JsonObject();
		default:
			throw new IllegalArgumentException("unknown path " + path);
		}
	}

	// as a certificate authority, refuses a second certificate for the same vendor
	private JsonObject saveCertificate(String vdCd, String publicKeyPem) {
		if (certs.containsKey(vdCd)) throw new IllegalStateException("vendor " + vdCd + " has a certificate already");
		Instant notBefore = Instant.now();
		JsonObject cert = new JsonObject();
		cert.addProperty("vdCd", vdCd);
		cert.addProperty("publicKey", publicKeyPem);
		cert.addProperty("notBefore", notBefore.toString());
		cert.addProperty("notAfter", notBefore.plus(validityDays, ChronoUnit.DAYS).toString());
		certs.put(vdCd, cert);
		return cert;
	}

	private JsonArray txList(JsonObject req) {
		return txLists.getOrDefault(str(req, "cntrNo"), new JsonArray());
	}

	private static String str(JsonObject json, String name) {
		return json.get(name).getAsString();
	}

	private static String pem(String label, byte[] der) {
		return "-----BEGIN " + label + "-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
				+ "\n-----END " + label + "-----\n";
	}
}
