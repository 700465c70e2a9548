package host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Stand-in for the device that starts the app (README "Start"): writes the hosts file and the
 * stand-in's key and trust stores, starts the stand-in servers, then boots the app under
 * Robolectric through {@link Console}, whose test runner is the only place Robolectric runs.
 * Everything but the console's reply lines goes to standard error.
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(System.getProperty("start.dir", "target/start"));
        Files.createDirectories(dir);
        Path hosts = Path.of(System.getProperty("jdk.net.hosts.file", dir.resolve("hosts").toString()));
        Files.writeString(hosts, "127.0.0.1 localhost updates.example cdn.jsdelivr.net raw.githubusercontent.com\n");
        Path keyStore = dir.resolve("server.p12");
        Path trustStore = Path.of(System.getProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString()));
        if (!Files.exists(keyStore) || !Files.exists(trustStore)) {
            Files.deleteIfExists(keyStore);
            Files.deleteIfExists(trustStore);
            Path cert = dir.resolve("server.crt");
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=updates.example",
                    "-ext", "SAN=dns:updates.example,dns:cdn.jsdelivr.net,dns:raw.githubusercontent.com,ip:127.0.0.1",
                    "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", FileServer.PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", keyStore.toString(),
                    "-storepass", FileServer.PASSWORD, "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.toString(),
                    "-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", FileServer.PASSWORD);
        }
        Path data = Path.of(System.getProperty("start.servers", "stubs/servers"));
        FileServer.start(data.resolve("https"), keyStore);
        String ai = AiServer.start();
        System.setProperty("start.ai", ai);
        // Reply lines go to the file descriptor itself (Console); anything else printed goes to stderr.
        System.setOut(System.err);
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed");
        }
    }
}
