/*
 * Tests Dbcon against an in-memory H2 database: execute returns the result as a list of rows, the
 * column labels first, and closes every Statement it creates, whether the SQL succeeds or fails.
 * The second test swaps Dbcon's connection for a dynamic proxy that passes each call on to the
 * real connection and records each Statement it returns.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DbconTest {

    @Test
    void connectsWithFullJdbcUrl() throws Exception {
        Dbcon dbcon = new Dbcon("org.h2.Driver", "jdbc:h2:mem:dbcon", "sa", "");
        // The first row holds the column label, which H2 reports in upper case as X; the second
        // row holds 6 * 7.
        assertEquals("[[X], [42]]", dbcon.execute("select 6 * 7 as x").toString());
    }

    @Test
    void closesEachStatement() throws Exception {
        Dbcon dbcon = new Dbcon("org.h2.Driver", "jdbc:h2:mem:dbcon", "sa", "");
        Connection con = dbcon.con;
        List<Statement> statements = new ArrayList<>();
        // The con field is reassigned so that statements made during execute pass through the
        // recording proxy.
        dbcon.con = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                    Object result = method.invoke(con, args);
                    if (result instanceof Statement) {
                        statements.add((Statement) result);
                    }
                    return result;
                });
        dbcon.execute("select 1");
        // Invalid SQL must not throw out of execute, or the test stops here.
        dbcon.execute("kein sql");
        // One statement per call, each of which must already be closed.
        assertEquals(2, statements.size());
        for (Statement s : statements) {
            assertTrue(s.isClosed());
        }
    }
}// Ende Class
