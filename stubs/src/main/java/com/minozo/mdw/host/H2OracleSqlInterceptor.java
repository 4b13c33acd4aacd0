// Database stand-in support: adapts the Oracle forms that H2 in Oracle mode can't run, on every statement Hibernate prepares.
package com.minozo.mdw.host;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.EmptyInterceptor;

/**
 * H2 1.4.200 can't type a parameter added to or subtracted from a date ("sysdate - ?"), so the
 * parameter is cast to a number of days; it wants parentheses round a single IN value ("NOT IN ?"
 * becomes "NOT IN (?)"); and it has no "(+)" outer joins, so "FROM a x, b y WHERE x.c = y.c (+)"
 * becomes "FROM a x LEFT OUTER JOIN b y ON x.c = y.c WHERE 1=1". Oracle's TO_DATE takes a date with or
 * without the separators of a format of digits alone ("12162026" for 'MM/DD/YYYY'), H2's only as
 * written, so both lose their separators; and H2 wants no parentheses round a derived table with its
 * alias ("FROM ((SELECT ...) x)" becomes "FROM (SELECT ...) x"). Other SQL passes unchanged.
 */
public class H2OracleSqlInterceptor extends EmptyInterceptor {

    private static final long serialVersionUID = 1L;

    private static final Pattern DATE_ARITHMETIC_PARAMETER = Pattern.compile("(?i)(sysdate\\s*\\)?)\\s*([-+])\\s*\\?");
    // "sysdate - column" is a number of days in Oracle, an interval in H2
    private static final Pattern DATE_DIFFERENCE = Pattern.compile("(?i)\\bsysdate\\s*-\\s*([a-z_][\\w.]*)\\b(?!\\s*\\()");
    // a single value bound to "in ?" needs the parentheses H2 asks for
    private static final Pattern IN_PARAMETER = Pattern.compile("(?i)\\bin\\s*\\?(?!\\s*[,)])");
    // Oracle's COUNT is a NUMBER (BigDecimal), H2's a BIGINT
    private static final Pattern COUNT = Pattern.compile("(?i)\\bcount\\s*\\(([^()]*)\\)");
    private static final Pattern TO_DATE = Pattern.compile("(?i)\\bto_date\\s*\\(\\s*(\\?|'[^']*')\\s*,\\s*'((?:YYYY|MM|DD)[/-](?:YYYY|MM|DD)[/-](?:YYYY|MM|DD))'\\s*\\)");
    private static final Pattern FROM_DERIVED_TABLE = Pattern.compile("(?i)\\bfrom\\s*(\\()\\s*\\(");
    private static final Pattern ALIAS_AND_PARENTHESIS = Pattern.compile("\\s*\\w+\\s*\\)");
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
        sql = DATE_DIFFERENCE.matcher(sql).replaceAll("(DATEDIFF('SECOND', $1, sysdate) / 86400.0)");
        sql = IN_PARAMETER.matcher(sql).replaceAll("in (?)");
        sql = COUNT.matcher(sql).replaceAll("CAST(COUNT($1) AS NUMBER)");
        Matcher toDate = TO_DATE.matcher(sql);
        StringBuffer digits = new StringBuffer();
        while (toDate.find()) {
            toDate.appendReplacement(digits, Matcher.quoteReplacement("to_date(REPLACE(REPLACE(" + toDate.group(1) + ", '/'), '-'), '"
                    + toDate.group(2).replaceAll("[/-]", "") + "')"));
        }
        sql = toDate.appendTail(digits).toString();
        for (Matcher from = FROM_DERIVED_TABLE.matcher(sql); from.find();) {
            int open = from.start(1);
            int close = from.end() - 1;
            for (int depth = 0; close < sql.length(); close++) {
                depth += sql.charAt(close) == '(' ? 1 : sql.charAt(close) == ')' ? -1 : 0;
                if (depth == 0) {
                    break;
                }
            }
            Matcher alias = ALIAS_AND_PARENTHESIS.matcher(sql).region(close + 1, sql.length());
            if (alias.lookingAt()) {
                sql = sql.substring(0, open) + sql.substring(open + 1, alias.end() - 1) + sql.substring(alias.end());
                from = FROM_DERIVED_TABLE.matcher(sql);
            }
        }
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
