/*
 * Success and error callbacks for a JSON server reply; the RequestCode tells which request it
 * answers.
 */
package com.calrolia.android.interfaces;

import com.calrolia.android.serverHandler.RequestCode;

import org.json.JSONObject;

public interface JsonResultInterface {

    void JsonResultSuccess(JSONObject jsonObject, RequestCode requestCode);

    void JsonResultError(JSONObject jsonObject, RequestCode requestCode);
}
