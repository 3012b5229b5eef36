package kd.bos.launcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.analysiscanvas.query.QueryService;
import kd.epm.eb.business.forecast.PredictRecordService;
import kd.epm.eb.business.forecast.PredictResultService;
import kd.epm.eb.common.thread.EpmThreadPools;

/**
 * 平台宿主替身：读入数据文件填充内存表，经 AppStarter 启动应用，把命令行上的一次服务调用
 * （服务名 方法名 参数…）分发给 epm/bcs 应用并打印返回值。参数：整数取 Long，null 取空，@文件 取文件内容。
 * 调用的是 PredictService.predict 时，等预测记录结束后打印记录、各预测结果与写入的单元格。
 */
public class Launcher {

    private static final String APP_STARTER = "kd.epm.bcs.starter.EpmBcsAppStarter";

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: <data file> <service> <method> [arguments...]");
            System.exit(2);
        }
        boot(args[0]);
        Object[] params = Arrays.stream(args, 3, args.length).map(Launcher::parseArg).toArray();
        Map<Long, Object> cellsBefore = QueryServiceHelper.query(QueryService.CUBE_ENTITY, "*", new QFilter[0]).stream()
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row.get("value")));
        Object result;
        try {
            result = DispatchServiceHelper.invokeBizService("epm", "bcs", args[1], args[2], params);
        } catch (RuntimeException e) {
            System.out.println("ERROR: " + e.getMessage());
            System.exit(1);
            return;
        }
        System.out.println(result);
        if ("PredictService".equals(args[1]) && "predict".equals(args[2])) {
            System.out.println("record: " + JSON.toJSONString(waitRecord((Long) result, 120_000)));
            for (DynamicObject row : QueryServiceHelper.query(PredictResultService.RESULT_ENTITY, "*",
                    new QFilter[]{new QFilter("recordid", "=", result)})) {
                JSONObject model = JSON.parseObject(row.getString("predmodel"));
                System.out.println("result " + row.getString("name") + ": " + row.getString("status") + " "
                        + Objects.toString(row.getString("reason"), "") + (model == null ? "" : " forecast="
                        + model.get("predDataList") + " mae=" + model.get("mae") + " rmse=" + model.get("rmse")
                        + " r2=" + model.get("r2") + " corr=" + model.get("corrList")));
            }
            QueryServiceHelper.query(QueryService.CUBE_ENTITY, "*", new QFilter[0]).stream()
                    .filter(row -> !Objects.equals(cellsBefore.get(row.getLong("id")), row.get("value")))
                    .forEach(row -> System.out.println("cell written: " + JSON.toJSONString(row)));
        }
    }

    /**
     * 平台启动：填充内存表，启动应用
     */
    public static void boot(String dataFile) throws IOException {
        QueryServiceHelper.load(dataFile);
        ((AppStarter) TypesContainer.getOrRegisterSingletonInstance(APP_STARTER)).start();
    }

    /**
     * 等预测记录成功或失败、线程池空闲（回写完成），超时则返回当时的记录
     */
    public static DynamicObject waitRecord(long recordId, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            DynamicObject record = QueryServiceHelper.query(PredictRecordService.RECORD_ENTITY, "*",
                    new QFilter[]{new QFilter("id", "=", recordId)}).get(0);
            boolean ended = Arrays.asList("SUCCESS", "FAIL").contains(record.getString("status"))
                    && EpmThreadPools.CommPools.getActiveCount() == 0 && EpmThreadPools.CommPools.getQueue().isEmpty();
            if (ended || System.currentTimeMillis() > deadline) {
                return record;
            }
            Thread.sleep(200);
        }
    }

    private static Object parseArg(String arg) {
        try {
            if (arg.startsWith("@")) {
                return new String(Files.readAllBytes(Paths.get(arg.substring(1))), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(arg, e);
        }
        return "null".equals(arg) ? null : arg.matches("-?\\d+") ? (Object) Long.valueOf(arg) : arg;
    }
}
