/*
 * Declares analysis queries over databases, cubes, dimensions and measures, dimension members and
 * data sets. Each takes a parameter map marked @NotNull and returns its result as a String.
 */
package kd.epm.eb.service.analysis;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface AnalysisService {

	String getDatabaseList(@NotNull Map<String, Object> param);

	String getCubeList(@NotNull Map<String, Object> param);

	String getDimensionAndMeasureList(@NotNull Map<String, Object> param);

	String getDimensionMemberList(@NotNull Map<String, Object> param);

	String getDataSet(@NotNull Map<String, Object> param);

	String getDimensionFilterText(@NotNull Map<String, Object> param);

	/**
	 * An overload that takes the filter criteria as typed arguments, with pageNo and pageSize for
	 * paging, instead of a map.
	 */
	String getDimensionFilterMembers(String databaseId, String cubeId, @NotNull String dimensionId, @NotNull String value, int pageNo, int pageSize, @NotNull String businessView);

	String getDimensionFilterMembers(@NotNull Map<String, Object> param);
}
