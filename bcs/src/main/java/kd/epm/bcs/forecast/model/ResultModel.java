/*
 * Holds a reply from the AI forecast service as a plain bean: a success flag, a message and a
 * fastjson object with the payload. Each part is set and read through its own accessor, and
 * toString joins all three into one line.
 */
package kd.epm.bcs.forecast.model;

import com.alibaba.fastjson.JSONObject;

/**
 * AI预测服务的应答：{"status":…, "message":…, "data":{…}}
 */
public class ResultModel {

    private boolean status;

    private String message;

    /**
     * Stays null until setData is called, and toString then prints data=null.
     */
    private JSONObject data;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResultModel{status=" + status + ", message=" + message + ", data=" + data + "}";
    }
}
