package org.util.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/** Runs against the PostgreSQL server that test.sh starts on 127.0.0.1:$PGPORT. */
public class DataAccessObjectTest extends DataAccessObject {
    private static final Timestamp BORN = Timestamp.valueOf("1990-05-01 08:30:00");
    private TransactionTemplate tx;

    @Before
    public void connect() {
        DriverManagerDataSource ds = new DriverManagerDataSource(
                "jdbc:postgresql://127.0.0.1:" + System.getenv("PGPORT") + "/postgres", "postgres", "");
        setJdbcTemplate(new JdbcTemplate(ds));
        tx = new TransactionTemplate(new DataSourceTransactionManager(ds));
        execStatement("drop table if exists person");
        execStatement("create table person (id integer primary key, full_name varchar(40), born timestamp)");
        execUpdate("insert into person values (?, ?, ?)", 1, "An", BORN);
        execUpdate("insert into person values (?, ?, ?)", 2, "Binh", BORN);
        execStatement("create or replace function add_numbers(pi_a integer, pi_b integer, out po_sum integer) "
                + "as $$ begin po_sum := pi_a + pi_b; end $$ language plpgsql");
        execStatement("create or replace function list_people(pi_min integer, out po_rs refcursor) as $$ begin "
                + "open po_rs for select id, full_name from person where id >= pi_min order by id; end $$ language plpgsql");
        execStatement("create or replace function people_from(pi_min integer) returns refcursor as $$ declare c refcursor; "
                + "begin open c for select id, full_name from person where id >= pi_min order by id; return c; end $$ "
                + "language plpgsql");
    }

    private static Map<String, Object> min(int id) {
        Map<String, Object> in = new HashMap<String, Object>();
        in.put("pi_min", id);
        return in;
    }

    @Test
    public void queriesAndUpdates() {
        assertEquals(2, execUpdate("update person set full_name = upper(full_name)"));
        List<Map> rows = query("select ID, FULL_NAME, BORN from person order by id");
        assertEquals(2, rows.size());
        assertEquals("AN", rows.get(0).get("full_name"));
        assertEquals(BORN, rows.get(0).get("born"));
        assertEquals("BINH", rows.get(1).get("full_name"));
        assertEquals("[BINH]", query("select full_name from person where id > ?", new SingleColumnRowMapper<String>(), 1).toString());
        assertEquals(2, (int) queryForInt("select count(*) from person"));
        assertEquals(3L, (long) queryForLong("select sum(id) from person where id >= ?", 1));
        assertEquals("AN", queryForObject("select full_name from person where id = ?", String.class, 1));
    }

    @Test
    public void proceduresAndFunctions() {
        Map<String, Object> in = new HashMap<String, Object>();
        in.put("pi_a", 2);
        in.put("pi_b", 3);
        assertEquals(5, execProc("add_numbers", in).get("po_sum"));

        List rows = (List) tx.execute((TransactionCallback<Map>) s -> execProc("list_people", min(2), "po_rs")).get("po_rs");
        assertEquals(1, rows.size());
        assertEquals("Binh", ((Map) rows.get(0)).get("full_name"));

        List<Map> all = tx.execute(s -> execFunc("people_from", min(1)));
        assertEquals(2, all.size());
        assertEquals(1, all.get(0).get("id"));

        try {
            execProc("no_such_function", in);
            fail();
        } catch (DataAccessException e) {
            assertTrue(e.getMessage().contains("no_such_function"));
        }
    }

    @Test
    public void aCallInBetweenKeepsEachCallsProcedure() {
        execStatement("create or replace function mul_numbers(pi_a integer, pi_b integer, out po_product integer) "
                + "as $$ begin po_product := pi_a * pi_b; end $$ language plpgsql");
        Map<String, Object> in = new HashMap<String, Object>() {
            // logged after add_numbers is set up and before it runs, where another thread's call
            // could come in between
            @Override
            public String toString() {
                assertEquals(6, execProc("mul_numbers", new HashMap<String, Object>(this)).get("po_product"));
                return super.toString();
            }
        };
        in.put("pi_a", 2);
        in.put("pi_b", 3);
        assertEquals(5, execProc("add_numbers", in).get("po_sum"));
    }
}
