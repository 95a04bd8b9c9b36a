/*
 * Integration tests that start the server through its launcher from a config file written into a
 * temporary directory, then reach it over HTTP and over its close port. config writes one setting
 * per line and leaves out the one whose name is passed, so a test can drop a required setting; its
 * database settings point at a local PostgreSQL. freePort, sendLine and httpGet are the probes
 * both tests build on.
 */
package pl.com.galnolix.pcksef.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs PostgreSQL on localhost:5432 with database pcksef, role pcksef, password pcksef. */
class PcKsefServerLauncherTest {

    @TempDir
    Path dir;

    private static int freePort() throws IOException {
        // Binding port 0 makes the system choose an unused port; the socket is closed right away
        // so the server can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private String config(int port, int closePort, String omitted) throws IOException {
        StringBuilder sb = new StringBuilder("# test\n");
        String[] lines = {"SERVER_ADDRESS:127.0.0.1", "SERVER_PORT:" + port, "SERVER_CLOSE_PORT:" + closePort,
            "SERVER_LOG_DIR:" + dir.resolve("log"), "SERVER_INIT_DIR:" + dir.resolve("init"),
            "SERVER_INVOICE_DIR:" + dir.resolve("inv"), "SERVER_PUBLIC_KEY:key.pem", "SERVER_ENCRYPT_LOG:false",
            "Drivers:org.postgresql.Driver", "ConnectString:jdbc:postgresql://localhost:5432/pcksef",
            "UserName:pcksef", "SerialNo:pcksef"};
        for (String line : lines) {
            // Matching the name plus a colon drops exactly that setting; passing "-" keeps every
            // line because no setting starts with "-:".
            if (!line.startsWith(omitted + ":")) {
                sb.append(line).append('\n');
            }
        }
        Path file = dir.resolve("pcksef.conf");
        Files.writeString(file, sb);
        return file.toString();
    }

    /** Sends one line to the close port, retrying while the listener thread is not yet bound. */
    private static String sendLine(int port, String line) throws Exception {
        // The loop allows 52 attempts, i from 0 until i exceeds 50, with 100 ms sleeps between
        // them, about five seconds, before the connection error is rethrown.
        for (int i = 0;; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                new PrintWriter(s.getOutputStream(), true).println(line);
                // Returns the server's single reply line, or null if the server closes the
                // connection without replying.
                return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
            } catch (IOException e) {
                if (i > 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static int httpGet(int port) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/invoice/send").openConnection();
        return con.getResponseCode();
    }

    @Test
    void startsServesIgnoresOtherLinesAndStopsOnExit() throws Exception {
        int port = freePort();
        int closePort = freePort();
        String cfg = config(port, closePort, "-");
        // main with only the config path starts the server and returns, so the checks below run
        // while it serves.
        PcKsefServerLauncher.main(new String[] {cfg});

        Path log = dir.resolve("log").resolve("pcksef0.log");
        assertTrue(Files.readString(log).contains("Rozpoczecie pracy, wersja"));
        assertEquals(200, httpGet(port));
        // A line other than the stop command gets this reply and leaves the server running, which
        // the second GET confirms.
        assertEquals("Serwer PcKsef nie zostanie wylaczony.", sendLine(closePort, "status"));
        assertEquals(200, httpGet(port));

        // A second main call with "stop" asks the running server to shut down; the loop then polls
        // the log for up to about five seconds for the end-of-stop message before expecting the
        // HTTP connection to fail.
        PcKsefServerLauncher.main(new String[] {cfg, "stop"});
        for (int i = 0; i < 50 && !Files.readString(log).contains("Zakończenie zatrzymywania"); i++) {
            Thread.sleep(100);
        }
        assertThrows(IOException.class, () -> httpGet(port));
    }

    @Test
    void refusesConfigWithoutRequiredSetting() throws Exception {
        for (String omitted : new String[] {"ConnectString", "SERVER_PORT"}) {
            PrintStream out = System.out;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
            // System.out is swapped for a buffer because start reports the missing setting by
            // printing, and it is restored in finally so later output is not lost even if start
            // throws.
            try {
                // Each pass omits one required setting; start must print the setting name with a
                // required-parameter message and a refusal to start rather than throw.
                PcKsefServerLauncher.start(config(freePort(), freePort(), omitted), "");
            } finally {
                System.setOut(out);
            }
            String printed = buf.toString(StandardCharsets.UTF_8);
            assertTrue(printed.contains(omitted + ". Parametr wymagany."), printed);
            assertTrue(printed.contains("Serwer PcKsef nie moze zostac uruchomiony."), printed);
        }
    }
}
