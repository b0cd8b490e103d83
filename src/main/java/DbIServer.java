/*
 * Runs an RMI-exported command interpreter that keeps a list of open JDBC connections and runs SQL
 * against the one marked active. doMenuAction splits an input line on spaces and branches on the
 * first word to help, list, connect, disconnect, info, open, close or quit. Any other line goes as
 * SQL to the active connection, and its rows come back as a padded text table. The same method
 * serves the server's console loop in main and remote clients, with isRemoteCall keeping
 * console-only steps local, and the connection list and active index are shared by every caller.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

public class DbIServer extends java.rmi.server.UnicastRemoteObject
        implements DbI_Interface {
    public final String RMINAME = "DbIServer";
    private static DbIServer server;
    /**
     * Holds Dbcon objects; a position here is the number users type after open, info and
     * disconnect, and a removal shifts every later number down by one.
     */
    private Vector dbcons = new Vector();
    private String Errormessage;
    /**
     * Index into dbcons used for SQL; -1 means none is chosen, and executeQuery then fails with
     * ArrayIndexOutOfBoundsException from Vector.get.
     */
    private int activeDbcon = -1;

    public DbIServer(int port)
            throws java.rmi.RemoteException, java.net.MalformedURLException {

        System.out.println("DbIServer erzeugt");
        // Starts a registry inside this process on the given port, so the port must be free;
        // rebind then replaces any earlier binding of the same name.
        LocateRegistry.createRegistry(port);
        Naming.rebind("//localhost:" + port + "/" + RMINAME, this);
        System.out.println("DbIServer gebunden");

        // Static reference used by doMenuAction's branches and by main's console loop.
        server = this;

    } //Ende DbIServer()

    public Vector SQLInfo(int i) {
        return ((Dbcon) dbcons.get(i)).SQLInfo();
    }

    private void addDbcon(String pdriver, String pshort, String phost, int pport,
                          String pcon, String puser, String ppass)
            throws java.sql.SQLException,
            java.lang.ClassNotFoundException {
        dbcons.addElement(new Dbcon(pdriver, pshort, phost, pport, pcon, puser, ppass));
    }

    public int countDbcons() {
        return dbcons.size();
    }

    public String doMenuAction(String action) throws java.rmi.RemoteException {
        StringBuffer Output = new StringBuffer();
        try {
            // Tokens are split on spaces only, so "connect   1" parses like "connect 1"; a blank
            // line gives no tokens, and words.get(0) then throws the
            // ArrayIndexOutOfBoundsException handled at the end.
            StringTokenizer stk = new StringTokenizer(action, " ");
            Vector words = new Vector();

            while (stk.hasMoreTokens()) {
                words.addElement(stk.nextToken());
            }

            String comandVal = words.get(0).toString();

            if (comandVal.equals("quit")) {
                // A remote quit only gets a message, so System.exit runs only for a quit typed at
                // the server console.
                if (isRemoteCall()) {
                    Output.append("quit stoppt den Server nur an seiner Konsole\n");
                } else {
                    Output.append("Bye\n");
                    System.exit(0);
                }
            } else if (comandVal.equals("help")) {
                Output.append(server.printHelp());

            } else if (comandVal.equals("list")) {
                int vsize = server.countDbcons();
                Output.append("Anzahl der Datenbankverbindungen: "
                        + vsize + "\n");
                for (int i = 0; i < vsize; i++) {
                    Output.append(i + " " + server.getDbconName(i) + "\n");
                }
            } else if (comandVal.equals("connect")) {
                try {
                    // A missing number makes words.get(1) throw, answered with the syntax hint; a
                    // non-numeric one throws NumberFormatException, which reaches the outer catch
                    // and returns its message.
                    int wahl = Integer.parseInt(words.get(1).toString());
                    try {
                        switch (wahl) {
                            case 0:
                                // Option 0 reads every connection setting from the server's own
                                // standard input, so it is refused for remote callers.
                                if (isRemoteCall()) {
                                    return "connect 0 geht nur an der Konsole des Servers\n";
                                }
                                server.addDbcon(
                                        getInput("Treiber:"),
                                        getInput("Protokoll:"),
                                        getInput("Host:"),
                                        Integer.parseInt(getInput("Port:")),
                                        getInput("Dbmsname:"),
                                        getInput("User:"),
                                        getInput("Passwort:"));

                                break;
                            case 1:
                                server.addDbcon(
                                        "com.informix.jdbc.IfxDriver",
                                        "jdbc:informix-sqli",
                                        "db1.example",
                                        1526,
                                        "info",
                                        "user",
                                        "pass");
                                break;
                            case 2:
                                server.addDbcon(
                                        "com.informix.jdbc.IfxDriver",
                                        "jdbc:informix-sqli",
                                        "db2.example",
                                        1526,
                                        "test_online",
                                        "username",
                                        "password");

                                break;
                        }// Ende Switch
                        // Numbers other than 0 to 2 match no case and add nothing, but the current
                        // list is still appended by calling this method again with "list".
                        Output.append(doMenuAction("list"));

                    }//Ende try
                    catch (SQLException e) {
                        // Connection errors come back as text; dbcons is unchanged because
                        // addDbcon appends only after Dbcon's constructor succeeds.
                        Output.append(e.getMessage() + "\n");
                    }//Ende catch
                    catch (ClassNotFoundException e) {
                        Output.append("Bitte installieren Sie folgenden "
                                + "Treiber im Classpath: " + e.getMessage()
                                + "\n");
                    } //Ende catch
                } //Ende try
                catch (ArrayIndexOutOfBoundsException e) {
                    Output.append("Syntax: connect #\n");
                } //Ende catch
            } else if (comandVal.equals("close")) {
                try {
                    // Only the active index is cleared; the connection stays open and listed.
                    server.resetActiveDbcon();
                    Output.append(doMenuAction("list"));
                } catch (Exception e) {
                    Output.append("Syntax: close #\n");
                } //Ende catch
            } else if (comandVal.equals("disconnect")) {
                try {
                    int wahl = Integer.parseInt(words.get(1).toString());
                    // The active index is cleared first because removal shifts later indices, so a
                    // kept index could name another connection or lie past the end.
                    server.resetActiveDbcon();
                    // removeDbcon closes the connection after taking it out of the list; a bad
                    // index yields the syntax message below.
                    server.removeDbcon(wahl);
                    Output.append(doMenuAction("list"));
                } catch (Exception e) {
                    Output.append("Syntax: disconnect # (# ist die Nummer der "
                            + "Datenbankverbindung)\n");
                }//Ende catch
            } else if (comandVal.equals("info")) {
                try {
                    int wahl = Integer.parseInt(words.get(1).toString());
                    // SQLInfo returns four one-cell rows, which printVectorArray lays out as a
                    // single column.
                    Output.append(printVectorArray(server.SQLInfo(wahl)));
                } catch (Exception e) {
                    Output.append("Syntax: info # (# ist die Nummer der "
                            + "Datenbankverbindung)\n");

                    Output.append("Achtung! Die Datenbankverbindung mu"
                            + "\u00df"
                            + " existieren. \n");
                }//Ende catch
            } else if (comandVal.equals("open")) {
                try {
                    int wahl = Integer.parseInt(words.get(1).toString());
                    try {
                        // setActiveDbcon rejects indices outside 0 to size-1, and its message is
                        // what this branch returns.
                        server.setActiveDbcon(wahl);
                        Output.append(server.getDbconName(server
                                .getActiveDbcon()) + "\n");
                        Output.append(printVectorArray(server.SQLInfo(wahl)));

                    }//Ende try
                    catch (Exception e) {
                        Output.append(e.getMessage());
                    } //Ende catch
                }//Ende try
                catch (ArrayIndexOutOfBoundsException e) {
                    Output.append("Syntax: open # (# ist die Nummer der "
                            + "Datenbankverbindung)\n");
                }
            }
            else {
                try {
                    // The whole line, spacing included, goes unchanged to the active connection;
                    // with none open the -1 index throws and the "no connection opened" reply is
                    // given.
                    Output.append(printVectorArray(server.executeQuery(action)));
                }//Ende try
                catch (ArrayIndexOutOfBoundsException e) {
                    Output.append("Sie haben keine DBVerbindung ge"
                            + "\u00f6"
                            + "ffnet "
                            + e.getMessage() + "\n");
                } //Ende catch
            }
        } //Ende try
        catch (ArrayIndexOutOfBoundsException e) {
            Output.append("Warte auf Ihre Eingabe... \n'help' ruft die Hilfe "
                    + "auf\n");
            return Output.toString();
        }
        catch (Exception e) {
            // Other failures return the exception's message; a null message is appended as the
            // text "null".
            Output.append(e.getMessage());
            return Output.toString();
        }
        return Output.toString();
    }// Ende doMenüaktion

    public Vector executeQuery(String SQLcalledCorrect)
            throws ArrayIndexOutOfBoundsException {
        return ((Dbcon) dbcons.get(activeDbcon)).execute(SQLcalledCorrect);
    }

    /**
     * Unlike executeQuery, this checks for the -1 value and throws an exception with a readable
     * message.
     */
    public int getActiveDbcon() throws Exception {
        if (activeDbcon >= 0) {
            return activeDbcon;
        }
        throw new Exception("Keine Datenbankverbindung gew"
                + "\u00e4"
                + "hlt.");
    }

    public Dbcon getDbcon(int i) {
        return (Dbcon) dbcons.elementAt(i);
    }

    public String getDbconName(int i) throws java.rmi.RemoteException {
        return ((Dbcon) dbcons.elementAt(i)).getName();
    }

    private static String getInput(String prompt)
            throws IOException {
        System.out.print(prompt);
        BufferedReader bReader = new BufferedReader(new
                InputStreamReader(System.in));
        return bReader.readLine();
    }

    // true, wenn der Aufruf von einem Client ueber RMI kommt
    private static boolean isRemoteCall() {
        try {
            // getClientHost throws ServerNotActiveException when the current thread is not serving
            // an RMI call, which tells console input from client requests.
            getClientHost();
            return true;
        } catch (java.rmi.server.ServerNotActiveException e) {
            return false;
        }
    }

    public static void main(String[] args) {
        try {
            if (args.length > 0) {
                try {
                    // A non-numeric port argument ends the process with status 1.
                    server = new DbIServer(Integer.parseInt(args[0]));
                } catch (NumberFormatException e) {
                    System.out.println("Bitte geben Sie einen"
                            + " Port an: " + e.getMessage());
                    System.exit(1);
                }
            } else {
                server = new DbIServer(1099);
            }

            String inString;

            // ohne Konsole (Eingabe zu Ende) nur noch fuer die Clients da sein
            while ((inString = getInput("DbIServer:>")) != null) {
                try {
                    // Console lines use the same dispatcher as remote calls, but here isRemoteCall
                    // is false, so quit and connect 0 take effect.
                    System.out.print(
                            server.doMenuAction(
                                    inString
                            )
                    );
                } catch (java.rmi.RemoteException e) {
                    System.out.println("VerbindungsFehler: "
                            + e.getMessage());
                }
            }
        } catch (Exception e) {
            System.out.println("Remote " + e.getMessage());
            System.exit(1);
        }
    }// Ende main

    private String printHelp() {
        StringBuffer output = new StringBuffer();
        output.append("help           -diese Hilfe\n");
        output.append("quit           -stoppt Server\n");
        output.append("list           -zeigt alle laufenden Datenbankconnections\n");
        output.append("info #         -SQLInfo fuer Verbindung #\n");
        output.append("open #         -setzt DB-Verbindung # aktiv\n");
        output.append("close #        -setzt aktive Verbindung zur"
                + "\u00fc"
                + "ck #\n");
        output.append("connect 0      -stellt die Verbindung zu beliebigem DBms her\n");
        output.append("connect 1      -stellt die Verbindung zu Polaris Dbms: Infds her\n");
        output.append("connect 2      -stellt die Verbindung zu Rabe Dbms: Informixserver her\n");
        output.append("disconnect #   -bricht die Verbindung # ab\n");

        return output.toString();
    }

    private String printVectorArray(Vector v) {

        // The column count comes from the first row, so every row needs at least that many cells;
        // Dbcon's results have equal-length rows.
        int[] maxlengs = new int[((Vector) v.firstElement()).size()];

        // First pass finds each column's widest cell; cells "id" and "1234" give width 4.
        for (int j = 0; j < ((Vector) v.firstElement()).size(); j++) {
            int maxleng = 0;
            for (int i = 0; i < v.size(); i++) {
                int length = ((String) ((Vector) v.get(i)).get(j)).length();
                if (length > maxleng) {
                    maxleng = length;
                }
            }
            maxlengs[j] = maxleng;
        }

        // alle Eintraege einer Spalte auf die gleiche Breite auffuellen
        for (int j = 0; j < ((Vector) v.firstElement()).size(); j++) {
            int oldleng = maxlengs[j];
            for (int i = 0; i < v.size(); i++) {
                String temp = (String) ((Vector) v.get(i)).get(j);
                int length = temp.length();

                // Shorter cells get trailing spaces, so "id" in a width-4 column becomes "id  ";
                // padded strings are written back into the caller's vector.
                if (length < oldleng) {
                    for (int k = 1; k <= oldleng - length; k++) {
                        temp = temp + " ";
                    }
                    ((Vector) v.get(i)).setElementAt(temp, j);
                }
            }
        }

        StringBuffer output = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            for (int j = 0; j < ((Vector) v.firstElement()).size(); j++) {
                // Each cell gets its own pair of bars, so neighbouring cells print as "|a||b|".
                output.append("|" + ((Vector) v.get(i)).get(j) + "|");
            }
            output.append("\n");
        }
        return output.toString();
    }


    /**
     * The entry is taken out of the list before its connection is closed, so a failing close still
     * leaves it removed.
     */
    private void removeDbcon(int i) throws SQLException {
        ((Dbcon) dbcons.remove(i)).con.close();
    }

    public void resetActiveDbcon() {
        activeDbcon = -1;
    }

    /**
     * Valid range is 0 to countDbcons()-1; on rejection activeDbcon keeps its earlier value.
     */
    public void setActiveDbcon(int selDbcon) throws Exception {
        if (selDbcon >= 0 && selDbcon < countDbcons()) {
            activeDbcon = selDbcon;
            return;
        }
        throw new Exception("Der Parameter mu"
                + "\u00df"
                + " eine g"
                + "\u00fc"
                + "ltige Datenbankverbindung sein.");

    }

}// Ende Class
