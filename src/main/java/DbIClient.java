/*
 * Connects to the database server over RMI and passes each console line to its remote menu
 * dispatcher, printing the text that comes back. main picks the host and port from the arguments,
 * the constructor looks up the remote object, and the loop reads one line per prompt until "exit"
 * or end of input.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.Naming;

public class DbIClient {
    public final String RMINAME = "DbIClient";
    private String host;
    private int port;
    private DbI_Interface dbis;
    private String dbisname = "DbIServer";
    private static DbIClient dbic;

    public DbIClient(String host, int port) throws java.rmi.RemoteException, java.net.MalformedURLException {
        this.host = host;
        this.port = port;

        try {
            // The URL has the form //host:port/DbIServer, so the server must be bound under that
            // name in a registry on that port; any lookup failure ends the process with status 1.
            this.dbis = (DbI_Interface) Naming.lookup("//" + host + ":" + port + "/" + dbisname);
        } catch (Exception e) {
            // wenn Verbindungsaufbau nicht funktioniert dann verlassen.

            e.printStackTrace();
            System.exit(1);
        }
    }

    public DbI_Interface getDbIServer() {
        return dbis;
    }

    private static String getInput(String prompt)
            throws IOException {
        System.out.print(prompt);
        BufferedReader bReader = new BufferedReader(new
                InputStreamReader(System.in));
        return bReader.readLine();
    }

    public static void main(String[] args) {
        try {
            if (args.length > 0) {
                // A second argument sets the port only when a host is also given; otherwise the
                // port is 1099.
                dbic = new DbIClient(args[0],
                        args.length > 1 ? Integer.parseInt(args[1]) : 1099);
            } else {
                dbic = new DbIClient("localhost", 1099);
            }
            try {
                String inString;

                // Programm bei Eingabe von "exit" oder am Ende der Eingabe verlassen.
                while ((inString = getInput("DbIClient:>")) != null
                        && !inString.equals("exit")) {
                    // The server does all parsing and formatting; the client prints the reply as
                    // is, adding no newline.
                    System.out.print(dbic.getDbIServer().doMenuAction(inString));
                }
            } catch (IOException e) {
                System.out.println("Eingabefehler: " + e.getMessage());
            }
        } catch (Exception e) {
            System.out.println("Remote " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }
// Ende main
}// Ende Class
