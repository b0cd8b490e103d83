/*
 * Exercises the DbI server in three ways: over RMI through one in-process server shared by every
 * test, directly on that server object for console-only commands, and as separate JVM processes
 * driven through their stdin and stdout. Before each test every connection is removed, so indexes
 * start at 0 again. The process tests start java with the current class path and read the output
 * character by character until a known prompt or message appears.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DbIServerTest {
    /**
     * Names that the presets "connect 1" and "connect 2" are expected to list.
     */
    private static final String DB1 =
            "jdbc:informix-sqli://db1.example:1526:informixserver=info user";
    private static final String DB2 =
            "jdbc:informix-sqli://db2.example:1526:informixserver=test_online username";

    // der Server haelt sich in einem statischen Feld: einer fuer alle Tests
    private static DbIServer server;
    /**
     * Remote reference obtained through DbIClient, so calls on it go over RMI to the server above.
     */
    private static DbI_Interface dbis;
    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        port = freePort();
        server = new DbIServer(port);
        dbis = new DbIClient("localhost", port).getDbIServer();
    }

    @BeforeEach
    void disconnectAll() throws Exception {
        // Counts on the server object but disconnects over RMI; each "disconnect 0" removes the
        // first entry and the rest move down, so the loop ends once the list is empty.
        while (server.countDbcons() > 0) {
            dbis.doMenuAction("disconnect 0");
        }
    }

    @Test
    void helpListAndEmptyLine() throws Exception {
        assertTrue(dbis.doMenuAction("help").contains(
                "connect 0      -stellt die Verbindung zu beliebigem DBms her\n"));
        assertEquals("Anzahl der Datenbankverbindungen: 0\n", dbis.doMenuAction("list"));
        // An empty command yields a prompt text rather than an error.
        assertTrue(dbis.doMenuAction("").startsWith("Warte auf Ihre Eingabe..."));
    }

    @Test
    void connectOpenAndInfo() throws Exception {
        // Each preset connect appends to the list, and the reply is the whole list with index and
        // name per line.
        assertEquals("Anzahl der Datenbankverbindungen: 1\n0 " + DB1 + "\n",
                dbis.doMenuAction("connect 1"));
        assertEquals("Anzahl der Datenbankverbindungen: 2\n0 " + DB1 + "\n1 " + DB2 + "\n",
                dbis.doMenuAction("connect 2"));
        String open = dbis.doMenuAction("open 0");
        // The reply to open starts with the connection name, followed by driver metadata lines.
        assertTrue(open.startsWith(DB1 + "\n|Dbms-Treiber :"), open);
        assertTrue(dbis.doMenuAction("info 1").contains("|Dbms-Typ :"));
    }

    @Test
    void sqlOnOpenConnection() throws Exception {
        dbis.doMenuAction("connect 1");
        dbis.doMenuAction("open 0");
        dbis.doMenuAction("create table t (a int, b varchar(10))");
        assertEquals("|Es wurden 2 Zeilen manipuliert.|\n",
                dbis.doMenuAction("insert into t values (1, null), (22, 'zwei')"));
        // Columns are padded to their widest cell: A is 2 wide because of "22", B is 4 wide
        // because of "null" and "zwei", so the header reads "|A ||B   |"; SQL null prints as
        // "null".
        assertEquals("|A ||B   |\n|1 ||null|\n|22||zwei|\n",
                dbis.doMenuAction("select a, b from t order by a"));
    }

    @Test
    void closeAndDisconnect() throws Exception {
        dbis.doMenuAction("connect 1");
        dbis.doMenuAction("connect 2");
        // Held so that the JDBC connection at index 0 (DB1) can be checked after it has been
        // removed.
        Dbcon first = server.getDbcon(0);
        dbis.doMenuAction("open 0");
        dbis.doMenuAction("close");
        assertTrue(dbis.doMenuAction("select 1").startsWith(
                "Sie haben keine DBVerbindung ge\u00f6ffnet"));
        // Removing index 0 moves DB2 down to index 0.
        assertEquals("Anzahl der Datenbankverbindungen: 1\n0 " + DB2 + "\n",
                dbis.doMenuAction("disconnect 0"));
        // Disconnect also closes the underlying JDBC connection.
        assertTrue(first.con.isClosed());
    }

    @Test
    void getDbconNameOverRmi() throws Exception {
        dbis.doMenuAction("connect 2");
        // Goes through the second remote method, which returns just the name at the given index.
        assertEquals(DB2, dbis.getDbconName(0));
    }

    @Test
    void connectZeroAsksAtTheConsole() throws Exception {
        // System.in is shared by the whole JVM, so it is put back in finally even if an assertion
        // fails.
        InputStream in = System.in;
        try {
            System.setIn(lines("com.informix.jdbc.IfxDriver", "jdbc:informix-sqli",
                    "db3.example", "1526", "demo", "user", "pass"));
            // Called on the server object rather than over RMI, because this command reads the
            // server's own console.
            assertTrue(server.doMenuAction("connect 0").contains(
                    "0 jdbc:informix-sqli://db3.example:1526:informixserver=demo user\n"));
            System.setIn(lines("org.example.KeinTreiber", "jdbc:keiner",
                    "db3.example", "1526", "demo", "user", "pass"));
            // A driver class that is not on the class path produces a message naming it instead of
            // an exception.
            assertEquals("Bitte installieren Sie folgenden Treiber im Classpath: "
                    + "org.example.KeinTreiber\n", server.doMenuAction("connect 0"));
        } finally {
            System.setIn(in);
        }
    }

    @Test
    void syntaxBranches() throws Exception {
        assertEquals("Syntax: connect #\n", dbis.doMenuAction("connect"));
        // Index 3 is invalid because no connection exists; this reply has no trailing newline,
        // unlike the others.
        assertEquals("Der Parameter mu\u00df eine g\u00fcltige Datenbankverbindung sein.",
                dbis.doMenuAction("open 3"));
        assertTrue(dbis.doMenuAction("info 3").startsWith("Syntax: info #"));
        assertTrue(dbis.doMenuAction("disconnect 3").startsWith("Syntax: disconnect #"));
    }

    @Test
    void serverMainBindsAndQuits() throws Exception {
        // Runs the server's main in a child JVM on its own free port, apart from the shared
        // in-process server.
        Process p = java("DbIServer", String.valueOf(freePort()));
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        assertTrue(readUntil(out, "DbIServer gebunden\n").endsWith("DbIServer gebunden\n"));
        // quit typed at the server's console ends the process with exit code 0.
        send(p, "quit");
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    @Test
    void serverWithoutConsoleServesClients() throws Exception {
        int serverPort = freePort();
        Process p = java("DbIServer", String.valueOf(serverPort));
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            readUntil(out, "DbIServer:>");
            // Closing stdin ends the server's console while it keeps serving RMI clients.
            p.getOutputStream().close();
            DbI_Interface remote = (DbI_Interface) Naming.lookup(
                    "//localhost:" + serverPort + "/DbIServer");
            // Remote callers cannot stop the server or run the console-only connect 0.
            assertEquals("quit stoppt den Server nur an seiner Konsole\n",
                    remote.doMenuAction("quit"));
            assertEquals("connect 0 geht nur an der Konsole des Servers\n",
                    remote.doMenuAction("connect 0"));
            assertEquals("Anzahl der Datenbankverbindungen: 0\n", remote.doMenuAction("list"));
            // nach dem Ende der Eingabe keine weitere Eingabeaufforderung
            assertFalse(out.ready());
        } finally {
            // With its console closed the server has no quit path, so the process is killed.
            p.destroy();
        }
    }

    @Test
    void clientMainSendsLinesUntilExit() throws Exception {
        // The client process talks to the shared in-process server on the test's port.
        Process p = java("DbIClient", "localhost", String.valueOf(port));
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        readUntil(out, "DbIClient:>");
        send(p, "list");
        // After each reply the client prints its prompt again.
        assertEquals("Anzahl der Datenbankverbindungen: 0\nDbIClient:>",
                readUntil(out, "DbIClient:>"));
        send(p, "exit");
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        // exit ends the client, so its stdout reaches end of stream.
        assertNull(out.readLine());
        Process q = java("DbIClient", "localhost", String.valueOf(port));
        // A client whose input ends at once must exit cleanly with code 0, like after exit.
        q.getOutputStream().close();
        assertTrue(q.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, q.exitValue());
    }

    private static Process java(String... args) throws IOException {
        // The java binary under java.home is used so the child runs on the same JVM as the tests.
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(args));
        // stderr is merged into stdout so that readUntil sees error text too, and the child cannot
        // block on an unread stderr pipe.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    private static void send(Process p, String line) throws IOException {
        // The writer is flushed but not closed, because closing it would close the child's stdin
        // as well.
        Writer w = new OutputStreamWriter(p.getOutputStream());
        w.write(line + "\n");
        w.flush();
    }

    // liest die Ausgabe bis zum Text end oder bis zu ihrem Ende
    private static String readUntil(BufferedReader out, String end) throws IOException {
        StringBuilder text = new StringBuilder();
        int c;
        // The end check runs before each read, so reading stops right after end appears; at end of
        // stream the text read so far is returned.
        while (!text.toString().endsWith(end) && (c = out.read()) >= 0) {
            text.append((char) c);
        }
        return text.toString();
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; the socket is closed on return so the server can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // jede Eingabeaufforderung liest mit einem neuen BufferedReader: eine Zeile je read
    private static InputStream lines(String... lines) {
        Iterator<String> it = Arrays.asList(lines).iterator();
        return new InputStream() {
            private byte[] line = new byte[0];
            private int pos;

            public int read() {
                byte[] b = new byte[1];
                // Masking with 0xff maps the byte to 0..255, so a byte with the high bit set is
                // not confused with -1, the end marker.
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            public int read(byte[] b, int off, int len) {
                // Only when the current line is used up is the next one loaded, with its newline;
                // after the last line every read returns -1.
                if (pos == line.length) {
                    if (!it.hasNext()) {
                        return -1;
                    }
                    line = (it.next() + "\n").getBytes();
                    pos = 0;
                }
                // A read never crosses a line end: asking for 8192 bytes while "1526\n" is loaded
                // returns 5, so a new BufferedReader cannot read ahead into later answers.
                int n = Math.min(len, line.length - pos);
                System.arraycopy(line, pos, b, off, n);
                pos += n;
                return n;
            }
        };
    }
}// Ende Class
