/*
 * Business exception for analysis-canvas errors that passes its message straight to the
 * KDBizException constructor.
 */
package kd.epm.eb.business.analysiscanvas.exception;

import kd.bos.exception.KDBizException;

/**
 * 分析画布异常
 */
public class AnalysisCanvasException extends KDBizException {

    public AnalysisCanvasException(String message) {
        super(message);
    }
}
