/*
 * Declares report section services: notifying a change of section ids with an event type, fetching
 * reference dimension parameters for system ids, and executing a section from a String parameter.
 */
package kd.epm.eb.service.report;

import java.util.List;

import kd.epm.eb.common.analysereport.constants.SectionEventType;

public interface RptSectionService {

	void notify4Change2Bcm(Long sysId, Long modelId, List<Long> sectionIds, SectionEventType eventType);

	String getRefDimParams(List<Long> sysIds);

	String execRptSection(String param);
}
