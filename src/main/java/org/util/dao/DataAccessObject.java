package org.util.dao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.jdbc.support.lob.DefaultLobHandler;

/**
 * Abtract supper class dung de connectDb vao DATABASE su dung case
 * JdbcTemplate han che che su dung callableStatement
 */
public abstract class DataAccessObject {

    // Bien JDBC giup ket noi vao DATABASE dung SPRING
    protected JdbcTemplate jdbcTemplate;
    private static Logger logger = Logger.getLogger(DataAccessObject.class);
    /**
     * @return the jdbcTemplate
     */
    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /**
     * @param jdbcTemplate the jdbcTemplate to set
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /*
     * Ham dung de tach ten
     * 
     * @Param functionname la ten cua PROCEDURE
     * 
     * @Param return la Array name [0] [1] [2] chua ten cua schema, catalog, procedure
     * Cot nhu lavender.policy_tb.get_all_policy
     */
    private String[] splitName(String functionname) {
        //Create Mang 3 String ...
        String[] s = new String[3];

        //Su dung REGEX de get ten SCHEMA, CATALOG, PROCEDURE
        //Chuoi native cting 3 tu  cach dung DOT
        Pattern p1 = Pattern.compile("^([a-z_A-Z0-9$-]+)\\.([a-z_A-Z0-9$-]+)\\.([a-z_A-Z0-9$-]+)$");
        //Chuoi native cting 2 tu cach nhau DOT
        Pattern p2 = Pattern.compile("^([a-z_A-Z0-9$-]+)\\.([a-z_A-Z0-9$-]+)$");

        // Anchored patterns make find() match the whole name. Example: "a.b.c" gives schema a,
        // catalog b, name c; "a.b" gives catalog a, name b, schema null.
        Matcher m1 = p1.matcher(functionname);
        Matcher m2 = p2.matcher(functionname);

        // The two patterns can never both match, since a dot is outside the character class.
        if (m1.find()) {//Dieu kien neu native co 3 tu
            //Set cot SCHEMA
            s[0] = m1.group(1);
            //Set cot CATALOG
            s[1] = m1.group(2);
            //Set cot PROCEDURE
            s[2] = m1.group(3);
        } else if (m2.find()) {//Dieu kien neu native co 2 tu
            //Set cot SCHEMA
            s[0] = null;
            //Set cot CATALOG
            s[1] = m2.group(1);
            //Set cot PROCEDURE
            s[2] = m2.group(2);
        } else {//Con lai: dung ca chuoi lam ten PROCEDURE
            // Anything else, such as "a.b.c.d" or a name with a space or quote, is passed through
            // whole as the procedure or function name.
            s[0] = null;
            s[1] = null;
            s[2] = functionname;
        }
        return s;
    }

    /*
     * Ham tao SimpleJdbcCall cho PROCEDURE
     * @Param proc : Native cua PROCEDURE bao gom SCHEMA, CATALOG, PROCEDURE
     */
    private SimpleJdbcCall createProcedureCall(String proc) {
        String[] ss = splitName(proc);
        // each call gets its own SimpleJdbcCall, so calls from several threads do not mix
        SimpleJdbcCall jdbcCall = new SimpleJdbcCall(getJdbcTemplate());
        // The middle part, or the first of two parts, goes to the catalog, which is where an
        // Oracle package name belongs.
        jdbcCall.withSchemaName(ss[0]);
        jdbcCall.withCatalogName(ss[1]);
        jdbcCall.withProcedureName(ss[2]);
        return jdbcCall;
    }

    /*
     * Ham tao SimpleJdbcCall cho FUNCTION
     * @Param func : Native cua FUNCTION bao gom SCHEMA, CATALOG, FUNCTION
     */
    private SimpleJdbcCall createFunctionCall(String func) {
        String[] ss = splitName(func);
        // each call gets its own SimpleJdbcCall, so calls from several threads do not mix
        SimpleJdbcCall jdbcCall = new SimpleJdbcCall(getJdbcTemplate());
        jdbcCall.withSchemaName(ss[0]);
        jdbcCall.withCatalogName(ss[1]);
        jdbcCall.withFunctionName(ss[2]);
        return jdbcCall;
    }

    /**
     * Thu tuc chuan de call ProcedureExcute : khong khai bao OUTPUT tra ve
     * ResultSet
     *
     * @param proc ten procedure
     * @param inParams cac tham so truyen vao thu tu order voi procedure
     */
    protected Map execProc(String proc, Map inParams) {
        // Returns null, never an empty map, when the call gives no output values, so callers must
        // check for null.
        logger.debug("calling " + proc + " procedure");
        //Thuc hien SET tham so cua PROCEDURE
        SimpleJdbcCall jdbcCall = createProcedureCall(proc);
        //Bien MAP tham so dau vao trong HashMap
        SqlParameterSource parameters = new MapSqlParameterSource(inParams);
        logger.debug("in-params : " + inParams);
        //Thuc hien Call PROCEDURE vs tham so
        Map out = jdbcCall.execute(parameters);
        logger.debug("out-params : " + out);
        //Kiem tra neu OUTPUT trong procure ton tai
        if (out != null && out.size() > 0) {
            //Tra ve gia tri neu no ton tai
            return out;
        }
        //tra tve trong gia tri neu no khong ton tai
        return null;
    }

    /**
     * Thu tuc Oracle Procedure voi ket qua la ResultSet
     *
     * @param proc Ten Procedure
     * @param inParams cac tham so truyen vao thu tu order voi procedure
     * @param rs tra ve
     */
    protected Map execProc(String proc, Map inParams, String rs) {
        //Thuc hien SET tham so cua PROCEDURE
        SimpleJdbcCall jdbcCall = createProcedureCall(proc);
        //Bien MAP tham so dau vao trong HashMap
        SqlParameterSource parameters = new MapSqlParameterSource(inParams);
        //Kiem tra tra ve co ton tai
        if (rs != null && !rs.trim().equals("")) {
            //Thuc hien chuyen ket qua tra ve dang Map
            jdbcCall.addDeclaredRowMapper(rs, new RowToMap());
        }
        // A null or blank rs declares no row mapper, so the call then runs as in the two-argument
        // form.
        logger.debug("calling " + proc + " procedure");
        logger.debug("in-params : " + inParams);
        //Thuc hien Call PROCEDURE vs tham so
        Map out = jdbcCall.execute(parameters);
        logger.debug("out-params : " + out);
        //Kiem tra neu OUTPUT trong procure ton tai
        if (out != null && out.size() > 0) {
            //tra ve out neu no ton tai trong procedure
            return out;
        }
        //tra ve null neu no khong ton tai trong procedure
        return null;
    }

    /*
     * Ham de get them cac gia tri out trong procure
     * @protected Map execProc : trar ve 1 GiaTri
     */
    protected Map execProc(String proc, Map inParams, String rs, RowMapper mapper) {
        //Set cac tham so dau vao cua procecure
        SimpleJdbcCall jdbcCall = createProcedureCall(proc);
        //bien dau vao cua PROCEDURE
        SqlParameterSource parameters = new MapSqlParameterSource(inParams);
        //Kiem tra gia tri neu co trong procure voi null --> khong ton tai
        if (rs != null && !rs.trim().equals("")) {
            //Them row voi tham so resultset
            jdbcCall.addDeclaredRowMapper(rs, mapper);
        }
        // The mapper is used as given; unlike the Map overload, a null mapper is not replaced by
        // RowToMap.
        logger.debug("calling " + proc + " procedure");
        logger.debug("in-params : " + inParams);
        //Execute procedure
        Map out = jdbcCall.execute(parameters);
        logger.debug("out-params : " + out);
        //Kiem tra neu trong procecure khong null tra ve Map tham soos
        if (out != null && out.size() > 0) {
            return out;
        }
        //Tra null neu khong ton tai gia tri containe mot procure
        return null;
    }

    /**
     * Proc tra ve multi resultset
     *
     * @param rs ten resultset trong procedure
     */
    protected Map execProc(String proc, Map inParams, String... rs) {
        //Thuc hien SET tham so cua PROCEDURE
        SimpleJdbcCall jdbcCall = createProcedureCall(proc);
        //Bien MAP tham so dau vao trong HashMap
        SqlParameterSource parameters = new MapSqlParameterSource(inParams);
        //Kiem tra len phan tu cua chuoi output
        if (rs != null && rs.length > 0) {
            //Chuyen resultset ban dau thanh Map 
            for (String s : rs) {
                // Each name gets its own RowToMap; names are not trimmed or checked. A call with
                // one name resolves to the single-String overload and a call with none to the
                // two-argument one, so this form runs only for two or more names or an explicit
                // array.
                jdbcCall.addDeclaredRowMapper(s, new RowToMap());
            }
        }
        logger.debug("calling " + proc + " procedure");
        logger.debug("in-params : " + inParams);
        //Call PROCEDURE
        Map out = jdbcCall.execute(parameters);
        logger.debug("out-params : " + out);
        //Neu out ton tai tra ve out
        if (out != null && out.size() > 0) {
            return out;
        }
        //Khong ton tai tra ve null
        return null;
    }

    //Ket qua nhieu hon 1
    protected Map execProc(String proc, Map inParams, Map<String, RowMapper> resultset) {
        SimpleJdbcCall jdbcCall = createProcedureCall(proc);
        SqlParameterSource parameters = new MapSqlParameterSource(inParams);
        // A bare null as third argument does not compile, since the String, String... and Map
        // overloads all accept it. Null mapper values fall back to RowToMap.
        if (resultset != null && resultset.size() > 0) {
            Set<String> keySet = resultset.keySet();
            for (String key : keySet) {
                RowMapper mapper = resultset.get(key);
                jdbcCall.addDeclaredRowMapper(key, mapper == null ? new RowToMap() : mapper);
            }
        }
        logger.debug("calling " + proc + " procedure");
        logger.debug("in-params : " + inParams);
        Map out = jdbcCall.execute(parameters);
        logger.debug("out-params : " + out);
        if (out != null && out.size() > 0) {
            return out;
        }
        return null;
    }

    /**
     * Oracle Function Excute, ket qua tra ve la resultset "rs" dang Map.
     *
     * @param func ten function
     * @param inParams cac tham so truyen vao thu tu order voi function
     */
    protected List<Map> execFunc(String func, Map inParams) {
        // The function's return is declared as a result set under RESULT_SET and read back from
        // there. The result is null when out is empty or holds no "rs" entry.
        logger.debug("calling " + func + " function");
        SimpleJdbcCall jdbcCall = createFunctionCall(func);
        SqlParameterSource parameters = new MapSqlParameterSource(inParams);
        jdbcCall.returningResultSet(RESULT_SET, new RowToMap());
        logger.debug("in-params : " + inParams);
        Map out = jdbcCall.execute(parameters);
        logger.debug("out-params : " + out);
        if (out != null && out.size() > 0) {
            // Unchecked cast; each element is the HashMap built by RowToMap.
            return (List<Map>) out.get(RESULT_SET);
        }
        return null;
    }

    /**
     * Ham call function trong oracle de get ket qua la ResultSet
     *
     * @param func ten function trong oracle vd: ll.func_test.test_fun
     * @param mapper row mapper de map resultSet
     * @param inParams cac tham so truyen vao thu tu order voi procedure
     * @return List cac dong trong resultset
     */
    protected List execFunc(String func, RowMapper mapper, Map inParams) {
        logger.debug("calling " + func + " function");
        SimpleJdbcCall jdbcCall = createFunctionCall(func);
        SqlParameterSource parameters = new MapSqlParameterSource(inParams);
        // With a null mapper nothing is declared under RESULT_SET, yet the return still casts
        // whatever sits under "rs" to List.
        if (mapper != null) {
            jdbcCall.returningResultSet(RESULT_SET, mapper);
        }
        logger.debug("in-params : " + inParams);
        Map out = jdbcCall.execute(parameters);
        logger.debug("out-params : " + out);
        if (out != null && out.size() > 0) {

            return (List) out.get(RESULT_SET);
        }
        return null;
    }

    /**
     * Ham call function trong oracle de get ket qua la ResultSet
     *
     * @param func ten function trong oracle vd: ll.func_test.test_fun
     * @param mapper row mapper de map resultSet
     * @param inParams cac tham so truyen vao thu tu order voi procedure
     * @return Map cac gia tri tra ve
     */
    protected Map execFunc(String func, Map inParams, RowMapper mapper) {
        // Unlike execFunc(func, mapper, inParams), this returns the whole out map as is, empty or
        // null included. Only the argument order selects between the two.
        logger.debug("calling " + func + " function");
        SimpleJdbcCall jdbcCall = createFunctionCall(func);
        SqlParameterSource parameters = new MapSqlParameterSource(inParams);
        if (mapper != null) {
            jdbcCall.returningResultSet(RESULT_SET, mapper);
        }
        logger.debug("in-params : " + inParams);
        Map out = jdbcCall.execute(parameters);
        logger.debug("out-params : " + out);
        return out;
    }

    /**
     * Call function oracle
     *
     * @param params ten cac resultset them vao, moi resultset chuyen thanh Map
     */
    protected Map execFunc(String func, Map inParams, String... params) {
        logger.debug("calling " + func + " function");
        SimpleJdbcCall jdbcCall = createFunctionCall(func);
        SqlParameterSource parameters = new MapSqlParameterSource(inParams);
        // RESULT_SET is declared before the extra names, so putting "rs" among params declares
        // that name a second time.
        jdbcCall.returningResultSet(RESULT_SET, new RowToMap());
        if (params != null && params.length > 0) {
            for (String s : params) {
                jdbcCall.addDeclaredRowMapper(s, new RowToMap());
            }
        }
        logger.debug("in-params : " + inParams);
        Map out = jdbcCall.execute(parameters);
        logger.debug("out-params : " + out);
        return out;
    }

    /**
     * Function tra ve nhieu resultset
     *
     * @param func ten function
     * @param inParams cac ttham so truyen vao
     * @param mappers ten var duoi dang map
     * @return Map chua cac data tra ve
     */
    protected Map execFunc(String func, Map inParams, Map<String, RowMapper> mappers) {
        // Returns the whole out map unchanged; null mapper values fall back to RowToMap.
        SimpleJdbcCall jdbcCall = createFunctionCall(func);
        logger.debug("calling " + func + " function");
        SqlParameterSource parameters = new MapSqlParameterSource(inParams);
        jdbcCall.returningResultSet(RESULT_SET, new RowToMap());
        if (mappers != null && mappers.size() > 0) {
            Set<String> keySet = mappers.keySet();
            for (String key : keySet) {
                RowMapper mapper = mappers.get(key);
                jdbcCall.addDeclaredRowMapper(key, mapper == null ? new RowToMap() : mapper);
            }
        }
        logger.debug("in-params : " + inParams);
        Map out = jdbcCall.execute(parameters);
        logger.debug("out-params : " + out);
        return out;
    }

    /**
     * Class de chuyen kieu tu resultset sang Map
     */
    class RowToMap implements RowMapper {

        @Override
        public Map mapRow(ResultSet rs, int i) throws SQLException {
            Map m = new HashMap();
            ResultSetMetaData rmd = rs.getMetaData();
            int count = rmd.getColumnCount();
            for (int j = 1; j <= count; j++) {
                // Keys are lower-cased, so two columns whose names differ only by case, or repeat
                // in a join, share one key and the last one wins.
                String name = rmd.getColumnName(j).toLowerCase();
                int type = rmd.getColumnType(j);
                Object value = null;
                // DATE and TIME columns come back as java.sql.Timestamp, not Date or Time.
                if (Types.TIMESTAMP == type || Types.DATE == type || Types.TIME == type) {
                    value = rs.getTimestamp(j);
                } else if (Types.VARCHAR == type || Types.CHAR == type || Types.NVARCHAR == type || Types.NCHAR == type) {
                    value = rs.getString(j);
                } else if (Types.CLOB == type) {
                    // The whole CLOB is read into one String.
                    DefaultLobHandler lobHandler = new DefaultLobHandler();
                    value = lobHandler.getClobAsString(rs, j);
                } else {
                    // Every other type keeps the driver's own Java type.
                    value = rs.getObject(j);
                }
                m.put(name, value);
            }
            return m;
        }
    }

    /**
     * Excute statement dua tren template JDBC
     */
    public int execUpdate(String updateString) {
        return jdbcTemplate.update(updateString);
    }

    /**
     * Excute statement dua tren PrepareStatement
     */
    public int execUpdate(String updateString, Object... params) {
        // Values bind to the ? placeholders in order; returns the number of rows affected.
        return jdbcTemplate.update(updateString, params);
    }

    /**
     * Excute update, insert , delete ... thong tin db --> ko tra ve gi ca
     */
    public void execStatement(String statementString) {
        // Returns no row count; used for statements whose result is not needed.
        jdbcTemplate.execute(statementString);
    }

    /**
     * Query khong su dung param
     *
     * @param mapper ban chat khac voi rowToMap
     */
    public List query(String sql, RowMapper mapper) {
        return jdbcTemplate.query(sql, mapper);
    }

    /*
     * Ham get ket qua dang ArrayList khong su dung mapper
     * @Param sql : cau lenh query SELECT
     * @return ArrayList voi cac phan tu RowToMap dang MAP
     */
    public List query(String sql) {
        // Each row is a HashMap with lower-case column keys.
        return jdbcTemplate.query(sql, new RowToMap());
    }

    /**
     * Query voi param
     */
    public List query(String sql, RowMapper mapper, Object... params) {
        return jdbcTemplate.query(sql, mapper, params);
    }

    /*
     * Ham get ket qua dang ArrayList khong su dung mapper
     * @Param sql : cau lenh query SELECT
     * @Param params : Danh sach tham so dau vao
     * @return ArrayList voi cac phan tu RowToMap dang MAP
     */
    public List query(String sql, Object... params) {
        return jdbcTemplate.query(sql, new RowToMap(), params);
    }

    /**
     * Query tra ve kieu so nguyen
     */
    public Integer queryForInt(String sql) {
        // Boxes a primitive int, so this never returns null.
        return jdbcTemplate.queryForInt(sql);
    }

    /**
     * Query tra ve int voi tham so dau vao
     */
    public Integer queryForInt(String sql, Object... params) {
        return jdbcTemplate.queryForInt(sql, params);
    }

    /**
     * Query tra ve kieu Long
     */
    public Long queryForLong(String sql) {
        // Boxes a primitive long, so this never returns null.
        return jdbcTemplate.queryForLong(sql);
    }

    /**
     * Query tra ve kieu long voi tham so dau vao
     */
    public Long queryForLong(String sql, Object... params) {
        return jdbcTemplate.queryForLong(sql, params);
    }

    /**
     * Query tra ve object
     */
    public Object queryForObject(String sql, RowMapper mapper) {
        // Spring throws IncorrectResultSizeDataAccessException unless exactly one row comes back.
        return jdbcTemplate.queryForObject(sql, mapper);
    }

    /**
     * Ham get data dang object
     *
     * @param <T> : Bat ky mot kieu
     * @param sql : Cau lenh select
     * @param tClass : Kieu class kieu du lieu
     * @return Object voi kieu T
     */
    public <T> T queryForObject(String sql, Class<T> tClass) {
        return jdbcTemplate.queryForObject(sql, tClass);
    }

    /**
     * Query tra ve object voi param
     */
    public Object queryForObject(String sql, RowMapper mapper, Object... params) {
        return jdbcTemplate.queryForObject(sql, mapper, params);
    }

    /**
     * Query object voi param
     *
     * @param <T> kieu class
     * @return kieu T
     */
    public <T> T queryForObject(String sql, Class<T> tClass, Object... params) {
        return jdbcTemplate.queryForObject(sql, tClass, params);
    }

    /**
     * Name under which execFunc declares the function result and reads it back from the out map.
     */
    public static final String RESULT_SET = "rs";
    public static final String RETURN_VALUE = "return";
    public static final String OUT_MSG = "po_msg";
    public static final String OUT_TOTAL = "po_total";
    public static final String OUT = "po_out";
}
