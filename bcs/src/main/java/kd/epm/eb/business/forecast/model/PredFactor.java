/*
 * Bean describing one factor that feeds a forecast: its hash id and name, the model and dataset it
 * reads from (held as text), its dimension views, its member selection and its data unit. All
 * fields are plain strings set and read through accessors, with no parsing or checks here.
 */
package kd.epm.eb.business.forecast.model;

/**
 * 影响因素：dimConf 各维度所选成员（JSON，值为成员列表的JSON文本）
 */
public class PredFactor {

    private String hashId;

    private String name;

    /**
     * Held as text, unlike the long ids used by the query services.
     */
    private String model;

    private String dataset;

    private String dimView;

    private String dimConf;

    /**
     * Numeric text; PredictHelper.getDataUnit reads blank as 1 and trims before parsing.
     */
    private String dataUnit;

    public String getHashId() {
        return hashId;
    }

    public void setHashId(String hashId) {
        this.hashId = hashId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDataset() {
        return dataset;
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    public String getDimView() {
        return dimView;
    }

    public void setDimView(String dimView) {
        this.dimView = dimView;
    }

    public String getDimConf() {
        return dimConf;
    }

    public void setDimConf(String dimConf) {
        this.dimConf = dimConf;
    }

    public String getDataUnit() {
        return dataUnit;
    }

    public void setDataUnit(String dataUnit) {
        this.dataUnit = dataUnit;
    }
}
