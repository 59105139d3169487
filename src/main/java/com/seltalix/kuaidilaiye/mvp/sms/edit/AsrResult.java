package com.seltalix.kuaidilaiye.mvp.sms.edit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result event of the Baidu recogniser, read from its JSON parameters: the candidate texts
 * ("results_recognition"), the kind of result ("partial_result" or "final_result") and the error
 * code with its description.
 */
public class AsrResult {

    private String[] results = new String[0];
    private String resultType;
    private int errCode;
    private String errMsg;

    public static AsrResult parse(String json) {
        AsrResult result = new AsrResult();
        try {
            JSONObject o = new JSONObject(json);
            result.errCode = o.optInt("error");
            result.errMsg = o.optString("desc");
            result.resultType = o.optString("result_type");
            JSONArray texts = o.optJSONArray("results_recognition");
            if (texts != null) {
                result.results = new String[texts.length()];
                for (int i = 0; i < texts.length(); i++) {
                    result.results[i] = texts.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String[] getResults() {
        return results;
    }

    public boolean isPartial() {
        return "partial_result".equals(resultType);
    }

    public boolean hasError() {
        return errCode != 0;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
