/*
 * Listens on a TCP port for a shutdown command aimed at the ServiceManager. run handles one
 * connection at a time. A peer that is neither loopback nor the socket's own local address gets an
 * error line and is closed. A local peer sends one line, and "exit" in any case ends the loop.
 * An I/O error on one connection closes only that connection. Whether the loop ends by exit or by
 * an IOException of the server socket, the finally block stops the manager.
 */
package pl.com.galnolix.pcksef.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

import unnamed.AppLogger;

public class CloseListener implements Runnable {

    private AppLogger logger;
    private ServiceManager manager;

    private int port;
    /**
     * Fallback port used by the constructor, by the launcher's config parsing and by
     * sendExitSignal whenever the given port is not positive.
     */
    public static final int DEFAULT_PORT = 6666;

    public static CloseListener create(ServiceManager manager, AppLogger logger, int port) {
        return new CloseListener(manager, logger, port);
    }

    private CloseListener(ServiceManager manager, AppLogger logger, int port) {
        this.manager = manager;
        this.logger = logger;
        this.port = CloseListener.DEFAULT_PORT;
        // A port that is not positive keeps the default, so 0 or -1 both give 6666.
        if (port > 0) {
            this.port = port;
        }
    }

    public ServiceManager getManager() {
        return this.manager;
    }

    @Override
    public void run() {


        // Returns before the try block, so stopServer is not reached either.
        if (this.manager == null) {
            this.logger.log(Level.INFO, "lokalny serwer PcKsef nie została wskazany. Serwis nie może zostać uruchomiony.");
            return;
        }

        try {
            PcKsefServerLauncher.serverSocket = new ServerSocket(this.port);
            BufferedReader br;
            BufferedWriter bw;
            Socket socket;
            String messageFromClient;
            // The loop runs while this flag is true; an exit command sets it to false.
            boolean listening = true;

            this.logger.log(Level.INFO, "Utworzenie lokalnego serwisu dla serwera PcKsef");

            while (listening) {
                // accept blocks until a client connects. Because readLine runs on this same
                // thread, a client that never sends a line holds up the others.
                socket = PcKsefServerLauncher.serverSocket.accept();
                // An I/O error on one connection, such as a client resetting it before a full
                // line, ends only that connection; the listener goes on accepting.
                try {
                    br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

                    InetAddress remoteAddress = socket.getInetAddress();
                    if (!remoteAddress.isLoopbackAddress()
                            && !remoteAddress.equals(socket.getLocalAddress())) {
                        logger.log(Level.INFO, "Proba zakonczenia serwisu z innego adresu niż lokalny. Adres: ".concat(socket.getRemoteSocketAddress().toString()));
                        logger.log(Level.INFO, "LocalAddress: ".concat(socket.getLocalAddress().toString()));
                        bw.write("Blad polecenia zakonczenia dzialania serwera PcKsef.");
                        bw.newLine();
                        bw.flush();
                        bw.close();
                        br.close();
                    } else {
                        // null when the client closes without sending anything; the comparison
                        // below then fails and the client is told the server stays up.
                        messageFromClient = br.readLine();

                        logger.log(Level.INFO, "Wiadomosc przyslana: " + messageFromClient);

                        if ("exit".equalsIgnoreCase(messageFromClient)) {
                            bw.write("Rozpoczecie wylaczania serwera PcKsef.");
                            bw.newLine();
                            bw.flush();
                            this.logger.log(Level.INFO, "Rozpoczecie wylaczania serwera PcKsef.");
                            listening = false;
                            this.logger.log(Level.INFO, "Zatrzymanie lokalnego serwisu dla serwera PcKsef.");
                        } else {
                            bw.write("Serwer PcKsef nie zostanie wylaczony.");
                            bw.newLine();
                            bw.flush();
                        }

                        br.close();
                        bw.close();
                        socket.close();
                    }
                } catch (IOException e) {
                    this.logger.log(Level.WARNING, "Blad polaczenia z lokalnym serwisem PcKsef", e);
                    socket.close();
                }
            }

        } catch (IOException e) {
            this.logger.log(Level.SEVERE, "Blad serwera PcKsef", e);
        } finally {
            // Runs after an exit command and also after an IOException of the server socket, such
            // as a failure to bind the port, so the manager is stopped in both cases.
            this.stopServer();
        }
    }

    private void stopServer() {

        if (this.manager == null) {
            this.logger.log(Level.INFO, "Serwer PcKsef nie został utworzony.");
            return;
        }

        this.logger.log(Level.INFO, "Wywołanie zatrzymania serwer PcKsef.");
        this.manager.stop();
        logger.log(Level.INFO, "Zakończenie zatrzymywania serwera PcKsef.");
    }

}
