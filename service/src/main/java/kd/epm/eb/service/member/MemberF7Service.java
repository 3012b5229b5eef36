/*
 * Declares single- and multi-select F7 openers that take edit parameters and return
 * String-to-String maps.
 */
package kd.epm.eb.service.member;

import java.util.Map;

public interface MemberF7Service {

	Map<String, String> openSingleF7(Map<String, Object> editParams);

	Map<String, String> openMultiF7(Map<String, Object> editParams);
}
