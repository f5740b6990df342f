/*
 * Stores plain objects in SQLite through reflection. ensureTable derives one table per class from
 * columnsOf, insert turns fields into ContentValues through putValue, and query or
 * searchRandomDataWhere read rows back through readAll and readValue. Reads, inserts and deletes
 * call ensureTable first, so tables appear lazily and the tables set skips repeated CREATE
 * statements. Column lookups build bound WHERE clauses through buildWhere and toArg, and table and
 * column names placed in SQL go through quote. The Boolean methods report insert and delete errors
 * as false, while queries let errors propagate.
 */
package com.brineria.kaouyu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.brineria.kaouyu.entity.BaseEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 简单的对象数据库（kaouyu.db）。
 * 每个实体类一张表，表名为类的简单名，第一次用到时按类及其父类声明的字段建表
 * （跳过 static、transient 字段）：整数和布尔存 INTEGER，小数存 REAL，字符串存 TEXT，
 * 其他类型（如 List）以 JSON 文本存 TEXT。BaseEntity 的 id 为自增主键。
 * 行与对象之间通过反射互相转换。
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "kaouyu.db";
    /**
     * The version is 1 and onUpgrade is empty, and ensureTable only creates missing tables. An
     * existing table therefore keeps the columns its class had when the table was first built.
     */
    private static final int DB_VERSION = 1;
    /** searchRandomDataWhere 允许的比较符 */
    private static final Set<String> OPERATORS = new HashSet<String>(
            Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">="));

    private static DbHelper instance;

    /** 本连接已确认存在的表 */
    private final Set<String> tables = Collections.synchronizedSet(new HashSet<String>());

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        instance = this;
    }

    /** 返回最近创建的 DbHelper（即 LocalApplication 持有的那个），还没有时新建一个 */
    public static synchronized DbHelper getInstance(Context context) {
        // Reached only when no DbHelper has been built yet. The application context avoids holding
        // on to an Activity.
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表在第一次用到时再建
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- 保存

    /** 插入一行；BaseEntity 的 id 由数据库分配并写回对象。成功返回 true */
    public Boolean save(Object entity) {
        try {
            insert(getWritableDatabase(), entity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 在一个事务里插入全部对象，任何一个失败则全部不存并返回 false；空列表返回 true */
    public Boolean saveAll(List<?> entities) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(db, entity);
            }
            // Reached only when every insert succeeded. Without it, endTransaction rolls back all
            // the inserts.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- 查询

    /** 全部行，按插入顺序；没有时返回空列表 */
    public <T> List<T> search(Class<T> clazz) {
        // An empty column array makes buildWhere return null, so no WHERE clause applies.
        return query(clazz, new String[0], new Object[0], "rowid ASC", null);
    }

    /** 全部行，按插入顺序倒序；没有时返回空列表 */
    public <T> List<T> searchDesc(Class<T> clazz) {
        return query(clazz, new String[0], new Object[0], "rowid DESC", null);
    }

    /** column = value 的行；没有时返回空列表 */
    public <T> List<T> searchList(Class<T> clazz, String column, Object value) {
        return query(clazz, new String[]{column}, new Object[]{value}, "rowid ASC", null);
    }

    /** column = value 且 column2 = value2 的行；没有时返回空列表 */
    public <T> List<T> searchList(Class<T> clazz, String column, Object value, String column2, Object value2) {
        return query(clazz, new String[]{column, column2}, new Object[]{value, value2}, "rowid ASC", null);
    }

    /** 同 searchList(clazz, column, value) */
    public <T> List<T> searchCriteria(Class<T> clazz, String column, Object value) {
        return searchList(clazz, column, value);
    }

    /** column = value 的第一行；没有时返回 null */
    public <T> T searchOne(Class<T> clazz, String column, Object value) {
        // The "1" limit makes SQLite stop at the first match in rowid order.
        List<T> list = query(clazz, new String[]{column}, new Object[]{value}, "rowid ASC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** column = value 且 column2 = value2 的第一行；没有时返回 null */
    public <T> T searchOne(Class<T> clazz, String column, Object value, String column2, Object value2) {
        List<T> list = query(clazz, new String[]{column, column2}, new Object[]{value, value2}, "rowid ASC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 随机取 limit 行满足 column operator value 的数据（operator 为 =、!=、<>、<、<=、>、>=）；
     * 没有时返回空列表
     */
    public <T> List<T> searchRandomDataWhere(Class<T> clazz, String column, String operator, Object value, int limit) {
        // The operator is pasted into the SQL text, so only the listed comparators pass. The
        // column goes through quote, and the value and the limit are bound.
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("Unsupported operator: " + operator);
        }
        String table = ensureTable(clazz);
        // Example: ("score", ">=", 60, 10) on class Exam builds SELECT * FROM "Exam" WHERE "score"
        // >= ? ORDER BY RANDOM() LIMIT ? with args "60" and "10".
        String sql = "SELECT * FROM " + quote(table) + " WHERE " + quote(column) + " " + operator + " ?"
                + " ORDER BY RANDOM() LIMIT ?";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{toArg(value), String.valueOf(limit)});
        return readAll(clazz, cursor);
    }

    // ---------------------------------------------------------------- 删除

    /** 按 id 删除一行。成功（包括没有这一行）返回 true */
    public Boolean delete(BaseEntity entity) {
        try {
            String table = ensureTable(entity.getClass());
            // The id column is INTEGER PRIMARY KEY, which SQLite makes an alias of rowid, so
            // matching rowid matches the id.
            getWritableDatabase().delete(quote(table), "rowid = ?", new String[]{String.valueOf(entity.getId())});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 删除该类的全部行（表保留）。成功返回 true */
    public Boolean delete(Class<?> clazz) {
        try {
            // ensureTable creates a missing table first, so deleting from a class never used
            // before still succeeds.
            String table = ensureTable(clazz);
            getWritableDatabase().delete(quote(table), null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 删除 column = value 的行。成功（包括一行也没删到）返回 true */
    public Boolean deleteCriteria(Class<?> clazz, String column, Object value) {
        return deleteWhere(clazz, new String[]{column}, new Object[]{value});
    }

    /** 删除 column = value 且 column2 = value2 的行。成功（包括一行也没删到）返回 true */
    public Boolean deleteCriteria(Class<?> clazz, String column, Object value, String column2, Object value2) {
        return deleteWhere(clazz, new String[]{column, column2}, new Object[]{value, value2});
    }

    /** 删除整张表，下次用到时重新建。成功（包括表本来不存在）返回 true */
    public Boolean drop(Class<?> clazz) {
        String table = clazz.getSimpleName();
        try {
            getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + quote(table));
            // Forgetting the table name makes the next use run CREATE TABLE again.
            tables.remove(table);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---------------------------------------------------------------- 内部实现

    private Boolean deleteWhere(Class<?> clazz, String[] columns, Object[] values) {
        try {
            String table = ensureTable(clazz);
            List<String> args = new ArrayList<String>();
            // A null where clause, which comes from having no columns, deletes every row.
            String where = buildWhere(columns, values, args);
            getWritableDatabase().delete(quote(table), where, args.toArray(new String[args.size()]));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private <T> List<T> query(Class<T> clazz, String[] columns, Object[] values, String orderBy, String limit) {
        String table = ensureTable(clazz);
        List<String> args = new ArrayList<String>();
        String where = buildWhere(columns, values, args);
        Cursor cursor = getReadableDatabase().query(quote(table), null, where,
                args.toArray(new String[args.size()]), null, null, orderBy, limit);
        return readAll(clazz, cursor);
    }

    /** 拼出 "col" = ? AND ...，值放进 args；值为 null 时用 IS NULL */
    private static String buildWhere(String[] columns, Object[] values, List<String> args) {
        // No conditions gives a null where clause, which SQLite treats as matching all rows.
        if (columns.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Example: columns {"name", "done"} with values {"a", true} give "name" = ? AND "done" = ?
        // and args ["a", "1"]. columns and values must have equal length.
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append(quote(columns[i]));
            // SQL "= NULL" never matches, so null values use IS NULL and bind nothing. args can
            // therefore be shorter than columns.
            if (values[i] == null) {
                sb.append(" IS NULL");
            } else {
                sb.append(" = ?");
                args.add(toArg(values[i]));
            }
        }
        return sb.toString();
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            // putValue stores booleans as 1 or 0, so they are bound the same way. Other values go
            // in as text, and SQLite applies the column's numeric affinity when comparing.
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }

    private void insert(SQLiteDatabase db, Object entity) throws Exception {
        String table = ensureTable(entity.getClass());
        ContentValues values = new ContentValues();
        Field idField = null;
        for (Field field : columnsOf(entity.getClass())) {
            // The id column is left out so that SQLite assigns it through AUTOINCREMENT.
            if (isIdField(field)) {
                idField = field;
                continue;
            }
            // Keys are quoted because they become column names in the INSERT statement, which
            // keeps names such as SQL keywords valid.
            putValue(values, quote(field.getName()), field.getType(), field.get(entity));
        }
        // insertOrThrow throws rather than returning -1, so save reports false and saveAll rolls
        // back.
        long rowId = db.insertOrThrow(quote(table), null, values);
        if (idField != null) {
            // Writes the new rowid, which is the id, back to the object; the id field must be an
            // int.
            idField.setInt(entity, (int) rowId);
        }
    }

    private static void putValue(ContentValues values, String key, Class<?> type, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            values.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Character) {
            values.put(key, value.toString());
        } else {
            // Any other value, such as a List or a nested object, is stored as fastjson text and
            // read back by readValue with the field's generic type.
            values.put(key, JSON.toJSONString(value));
        }
    }

    private static <T> List<T> readAll(Class<T> clazz, Cursor cursor) {
        List<T> list = new ArrayList<T>();
        try {
            List<Field> fields = columnsOf(clazz);
            while (cursor.moveToNext()) {
                T entity = newInstance(clazz);
                for (Field field : fields) {
                    // Columns are matched by field name. A field with no column, or with a NULL
                    // value, keeps whatever the no-arg constructor gave it.
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    field.set(entity, readValue(cursor, index, field));
                }
                list.add(entity);
            }
        } catch (Exception e) {
            // Reflection or JSON failures surface as an unchecked exception naming the class, and
            // the finally block still closes the cursor.
            throw new RuntimeException("Cannot read " + clazz.getSimpleName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object readValue(Cursor cursor, int index, Field field) {
        Class<?> type = field.getType();
        // These type branches mirror sqlType and putValue, so a new stored type needs all three
        // changed together.
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? null : s.charAt(0);
        }
        return JSON.parseObject(cursor.getString(index), field.getGenericType());
    }

    private static <T> T newInstance(Class<T> clazz) throws Exception {
        // Needs a no-arg constructor, which may be private since it is made accessible.
        java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** 建表（若不存在），返回表名 */
    private String ensureTable(Class<?> clazz) {
        String table = clazz.getSimpleName();
        // Fast path after the first call per class on this helper. drop removes the name to force
        // the check again.
        if (tables.contains(table)) {
            return table;
        }
        // Example: class Note { String text; boolean done; List<String> tags; } yields CREATE
        // TABLE IF NOT EXISTS "Note" ("text" TEXT, "done" INTEGER, "tags" TEXT). Tables are keyed
        // by simple name, so classes sharing a simple name share a table.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
        boolean first = true;
        for (Field field : columnsOf(clazz)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(field.getName())).append(' ');
            sql.append(isIdField(field) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
        }
        // SQLite rejects a table with no columns.
        if (first) {
            // 没有字段的类也要能建表
            sql.append("\"_empty\" TEXT");
        }
        sql.append(")");
        getWritableDatabase().execSQL(sql.toString());
        tables.add(table);
        return table;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static boolean isIdField(Field field) {
        // Only an id declared by BaseEntity becomes the primary key; an id field declared anywhere
        // else is an ordinary column.
        return field.getDeclaringClass() == BaseEntity.class && field.getName().equals("id");
    }

    /** 类及父类的可存字段（父类在前，同名字段只取最先出现的） */
    private static List<Field> columnsOf(Class<?> clazz) {
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        // Inserting each class at the front puts superclasses first, so their fields come first in
        // the table.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        List<Field> fields = new ArrayList<Field>();
        Set<String> names = new HashSet<String>();
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // not stored.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                // A name already seen in a superclass is skipped, so a subclass field that shadows
                // a parent field gets no column of its own.
                if (names.add(field.getName())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String quote(String name) {
        // Embedded double quotes are doubled: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
