/*
 * Declares one check that runs a list of ExamineBo items for a model, cycle, version type, system
 * id and ReportCheckRange under a task id, and returns an ExamineCheckReport.
 */
package kd.epm.eb.service.examine;

import java.util.List;

import kd.epm.eb.business.examinev2.domain.ExamineBo;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.request.ReportCheckRange;

public interface ExamineMSService {

	ExamineCheckReport check(Long modelId, String cycle, int versionType, Long sysId, ReportCheckRange checkRange, List< ExamineBo > examineBos, int taskId);
}
