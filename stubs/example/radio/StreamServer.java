package example.radio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the station's stream server (https://stream.radio.example/8048/stream), which can't
 * be had here: it listens on 127.0.0.1 and streams silence the Icecast way, a metadata block with
 * StreamTitle='the current title' after every METAINT bytes to a client that sends Icy-MetaData: 1.
 * Run: java -cp target/classes example.radio.StreamServer PORT "Artist - Song"; each line typed
 * after that is the next title.
 */
public class StreamServer extends Thread {

    public static final int METAINT = 1024;

    private final ServerSocket serverSocket;
    private volatile String title;

    public StreamServer(int port, String title) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.title = title;
        setDaemon(true);
    }

    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/stream";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean metadata = false;
            for (String line; (line = request.readLine()) != null && !line.isEmpty(); ) {
                metadata |= line.replace(" ", "").equalsIgnoreCase("Icy-MetaData:1");
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
                    + (metadata ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            while (true) {
                out.write(new byte[METAINT]);
                // A full title block goes out after every METAINT bytes even when the title has
                // not changed, whereas Icecast servers send a single zero length byte until the
                // title changes.
                if (metadata) {
                    byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    byte[] block = Arrays.copyOf(text, (text.length + 15) / 16 * 16);
                    out.write(block.length / 16);
                    out.write(block);
                }
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    public static void main(String[] args) throws Exception {
        StreamServer server = new StreamServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        System.out.println("Streaming at " + server.url());
        BufferedReader titles = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = titles.readLine()) != null; ) server.setTitle(line);
        server.join();
    }
}
