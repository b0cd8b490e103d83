/*
 * Wraps one JDBC connection and turns its metadata and statement results into vectors of string
 * rows for tabular printing. Both constructors load the driver class by name and connect at once,
 * so a Dbcon exists only once connected. execute and SQLInfo report SQL errors as a one-row,
 * one-cell result instead of throwing.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Dbcon {
    /**
     * Package-visible so the server can close it when the entry is removed.
     */
    Connection con;
    String name;

    public Dbcon(String driver, String protocol, String host, int port,
                 String dbmsName, String usr, String psw)
            throws java.sql.SQLException, java.lang.ClassNotFoundException {

        // The URL joins protocol, host and port with a fixed server-name parameter set to
        // dbmsName; name adds the user so list output tells connections apart.
        String command = protocol + "://" + host + ":" + port + ":"
                + "informixserver=" + dbmsName;

        name = command + " " + usr;

        // Loading the driver class lets it register with DriverManager before getConnection; a
        // missing class throws ClassNotFoundException to the caller.
        Class.forName(driver);
        con = DriverManager.getConnection(command, usr, psw);

    }//ende Dbcon

    /**
     * Here protocol is the full JDBC URL, and name is that URL followed directly by the user name,
     * with no separator.
     */
    public Dbcon(String driver, String protocol, String usr, String psw)
            throws java.sql.SQLException, java.lang.ClassNotFoundException {

        name = protocol + usr;
        Class.forName(driver);
        con = DriverManager.getConnection(protocol, usr, psw);
    }//ende Dbcon

    protected Vector SQLInfo() {

        try {
            DatabaseMetaData dbmd = con.getMetaData();
            String Treiber = dbmd.getDriverName();
            String TreiberVer = dbmd.getDriverVersion();
            String Dbms = dbmd.getDatabaseProductName();
            String DbmsVer = dbmd.getDatabaseProductVersion();

            // Each fact is its own one-cell row, giving one column with labels and values on
            // alternating rows.
            Vector output = new Vector();
            Vector subVec = new Vector();

            subVec.add("Dbms-Treiber :");
            output.add(subVec);
            subVec = new Vector();

            subVec.add(Treiber + " " + TreiberVer);
            output.add(subVec);
            subVec = new Vector();

            subVec.add("Dbms-Typ :");
            output.add(subVec);
            subVec = new Vector();

            subVec.add(Dbms + " " + DbmsVer);
            output.add(subVec);

            return output;
        }//Ende try
        catch (SQLException e) {
            Vector output = new Vector();
            Vector subVec = new Vector();
            subVec.add(e.getMessage());
            output.add(subVec);
            return output;
        } //Ende catch
    }//Ende SQLInfo

    protected Vector execute(String command) {
        // try-with-resources closes the statement once this block ends, so result rows are copied
        // out inside it.
        try (Statement stmt = con.createStatement()) {
            // execute returns true when the command produced a result set; otherwise the update
            // count is reported.
            if (stmt.execute(command)) {
                return makeStringArray(stmt.getResultSet());
            } else {
                return makeStringArray(stmt.getUpdateCount());
            }
        }//Ende try
        catch (SQLException e) {
            Vector output = new Vector();
            Vector subVec = new Vector();
            subVec.add(e.getMessage());
            output.add(subVec);
            return output;
        } //Ende catch
    }//Ende execute

    protected String getName() {
        return name;
    }

    private Vector makeStringArray(int i) {
        Vector output = new Vector();
        Vector subVec = new Vector();
        subVec.add("Es wurden " + i + " Zeilen manipuliert.");
        output.add(subVec);
        return output;
    }

    private Vector makeStringArray(ResultSet rs) {
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int columns = rsmd.getColumnCount();
            Vector output = new Vector();
            Vector subVec = new Vector();

            for (int j = 1; j <= columns; j++) {
                // The first row holds column labels, so an empty result still yields the header
                // row.
                subVec.addElement(rsmd.getColumnLabel(j));
            }
            output.addElement(subVec);
            while (rs.next()) {
                subVec = new Vector();
                for (int j = 1; j <= columns; j++) {
                    // String.valueOf turns a SQL NULL, returned by getString as null, into the
                    // text "null", so the table printer can measure every cell.
                    subVec.addElement(String.valueOf(rs.getString(j)));
                }
                output.addElement(subVec);
            }
            return output;
        }//Ende try
        catch (SQLException e) {
            Vector output = new Vector();
            Vector subVec = new Vector();
            subVec.add(e.getMessage());
            output.add(subVec);
            return output;
        } //Ende catch
    }//Ende StringArray

    private static void output(Vector out) {
        StringBuffer temp = new StringBuffer();
        for (int i = 0; i < out.size(); i++) {
            for (int j = 0; j < ((Vector) out.firstElement()).size(); j++) {
                temp.append("|" + ((Vector) out.get(i)).get(j) + "|");
            }
            temp.append("\n");
        }
        System.out.print(temp.toString());
    }

}// Ende Class
