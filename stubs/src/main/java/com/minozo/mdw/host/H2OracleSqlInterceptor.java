// Database stand-in support: adapts the Oracle forms that H2 in Oracle mode can't run, on every statement Hibernate prepares.
package com.minozo.mdw.host;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.EmptyInterceptor;

/**
 * H2 1.4.200 can't type a parameter added to or subtracted from a date ("sysdate - ?"), so the
 * parameter is cast to a number of days; it wants parentheses round a single IN value ("NOT IN ?"
 * becomes "NOT IN (?)"); and it has no "(+)" outer joins, so "FROM a x, b y WHERE x.c = y.c (+)"
 * becomes "FROM a x LEFT OUTER JOIN b y ON x.c = y.c WHERE 1=1". Other SQL passes unchanged.
 */
public class H2OracleSqlInterceptor extends EmptyInterceptor {

    private static final long serialVersionUID = 1L;

    private static final Pattern DATE_ARITHMETIC_PARAMETER = Pattern.compile("(?i)(sysdate\\s*\\)?)\\s*([-+])\\s*\\?");
    private static final Pattern BARE_IN_PARAMETER = Pattern.compile("(?i)\\b(in)\\s*\\?");
    private static final Pattern OUTER_JOIN = Pattern.compile("([\\w.]+)\\s*=\\s*((\\w+)\\.\\w+)\\s*\\(\\+\\)");

    @Override
    public String onPrepareStatement(String sql) {
        return toH2(sql);
    }

    public static String toH2(String sql) {
        if (sql == null) {
            return null;
        }
        sql = DATE_ARITHMETIC_PARAMETER.matcher(sql).replaceAll("$1 $2 CAST(? AS NUMBER)");
        sql = BARE_IN_PARAMETER.matcher(sql).replaceAll("$1 (?)");
        Matcher join;
        while ((join = OUTER_JOIN.matcher(sql)).find()) {
            String alias = join.group(3);
            Matcher table = Pattern.compile("(?i),\\s*([\\w.]+)\\s+" + alias + "\\s*(?=,|where\\b)").matcher(sql);
            if (!table.find() || table.start() > join.start()) {
                break;
            }
            String condition = join.group(1) + " = " + join.group(2);
            sql = sql.substring(0, table.start()) + " LEFT OUTER JOIN " + table.group(1) + " " + alias + " ON " + condition + " "
                    + sql.substring(table.end(), join.start()) + "1=1" + sql.substring(join.end());
        }
        return sql;
    }
}
