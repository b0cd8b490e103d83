import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DbconTest {

    @Test
    void connectsWithFullJdbcUrl() throws Exception {
        Dbcon dbcon = new Dbcon("org.h2.Driver", "jdbc:h2:mem:dbcon", "sa", "");
        assertEquals("[[X], [42]]", dbcon.execute("select 6 * 7 as x").toString());
    }
}// Ende Class
