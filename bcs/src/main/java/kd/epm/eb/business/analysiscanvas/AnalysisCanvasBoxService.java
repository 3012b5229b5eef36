/*
 * Looks up an analysis-canvas sandbox row by id in table eb_analysiscanvasbox and wraps its id in
 * an AnalysisCanvasBox. Callers reach it through one lazily created shared instance.
 */
package kd.epm.eb.business.analysiscanvas;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.analysiscanvas.entity.AnalysisCanvasBox;

/**
 * 分析画布沙盘服务（表 eb_analysiscanvasbox）
 */
public class AnalysisCanvasBoxService {

    /**
     * Holder idiom: the JVM initialises this nested class, and so the single instance, on the
     * first getInstance call, and class loading makes that initialisation thread-safe.
     */
    private static class InnerClass {
        private static final AnalysisCanvasBoxService instance = new AnalysisCanvasBoxService();
    }

    public static AnalysisCanvasBoxService getInstance() {
        return AnalysisCanvasBoxService.InnerClass.instance;
    }

    /**
     * @return 沙盘，不存在时为null
     */
    public AnalysisCanvasBox load(Long sandboxId) {
        // Only the id column is read; an empty result gives null, and if several rows match only
        // the first is wrapped.
        DynamicObjectCollection rows = QueryServiceHelper.query("eb_analysiscanvasbox", "id",
                new QFilter[]{new QFilter("id", "=", sandboxId)});
        return rows.isEmpty() ? null : new AnalysisCanvasBox(rows.get(0).getLong("id"));
    }
}
