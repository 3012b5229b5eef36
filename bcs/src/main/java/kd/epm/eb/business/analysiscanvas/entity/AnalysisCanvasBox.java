/*
 * Immutable holder for a sandbox id; being a boxed Long, the id may be null.
 */
package kd.epm.eb.business.analysiscanvas.entity;

/**
 * 分析画布沙盘：沙盘里的单元格覆盖基础数据
 */
public class AnalysisCanvasBox {

    private final Long id;

    public AnalysisCanvasBox(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
