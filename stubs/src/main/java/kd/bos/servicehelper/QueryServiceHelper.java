/*
 * Keeps in-memory tables per entity, filled by load from a JSON file with missing ids taken from a
 * shared counter; query copies the rows that match every filter, and save replaces the row with
 * the same id or appends a copy.
 */
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 平台数据库替身：内存表（实体名 → 行），启动时由 JSON 数据文件填充。
 * 查询返回满足全部条件的行的副本（整行，不按 fields 裁剪）；save 按 id 存入一行。
 */
public class QueryServiceHelper {
    private static final Map<String, List<DynamicObject>> tables = new ConcurrentHashMap<>();
    private static long nextId = 1;

    /**
     * 读入数据文件：{"实体名": [{字段: 值, ...}, ...], ...}；没有 id 的行按顺序编号
     */
    public static synchronized void load(String file) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        tables.clear();
        data.forEach((entity, rows) -> {
            for (Object row : (List<?>) rows) {
                DynamicObject obj = new DynamicObject((JSONObject) row);
                obj.putIfAbsent("id", nextId++);
                save(entity, obj);
            }
        });
    }

    public static synchronized DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : tables.getOrDefault(entityName, new ArrayList<>())) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                result.add(new DynamicObject(row));
            }
        }
        return result;
    }

    /**
     * 按 orderBys 字段（数值）升序返回
     */
    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters, String orderBys) {
        DynamicObjectCollection result = query(entityName, fields, filters);
        // The whole orderBys string is read as one field name; unlike the platform, this stub does
        // not parse a direction or a list of fields.
        result.sort(Comparator.comparingLong(row -> row.getLong(orderBys)));
        return result;
    }

    /**
     * 按 id 保存：已有同 id 的行则替换，否则追加
     */
    public static synchronized void save(String entityName, DynamicObject obj) {
        List<DynamicObject> rows = tables.computeIfAbsent(entityName, k -> new ArrayList<>());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLong("id") == obj.getLong("id")) {
                rows.set(i, new DynamicObject(obj));
                return;
            }
        }
        rows.add(new DynamicObject(obj));
    }
}
