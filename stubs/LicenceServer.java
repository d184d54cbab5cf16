/*
 * 许可服务的替身（stand-in）：真正的 licence 服务无法获得，这里只为运行示例和测试提供一个本机服务。
 * 它总是拒绝：任何产品、任何模块的状态都是 MISMATCH。
 *
 * 运行：java stubs/LicenceServer.java PORT
 * 对任意路径的 GET（?productName=&moduleName=）返回 200 和
 * {"pubKey": X.509 RSA 公钥的十六进制, "status": 用对应私钥加密的状态文本的十六进制}，密钥对在启动时生成。
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HexFormat;

import javax.crypto.Cipher;

public class LicenceServer implements HttpHandler {

    private static final String STATUS = "MISMATCH";

    private final KeyPair keyPair;

    public LicenceServer() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPrivate());
            byte[] status = cipher.doFinal(STATUS.getBytes(StandardCharsets.UTF_8));
            HexFormat hex = HexFormat.of();
            byte[] body = ("{\"pubKey\":\"" + hex.formatHex(keyPair.getPublic().getEncoded())
                    + "\",\"status\":\"" + hex.formatHex(status) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new LicenceServer());
        server.start();
        System.out.println("licence stand-in on localhost:" + port + ", every module " + STATUS);
    }
}
