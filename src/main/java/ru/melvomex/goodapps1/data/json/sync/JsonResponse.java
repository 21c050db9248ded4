/*
 * Holds the server's reply status as the raw "response" string and maps it to the Response enum on
 * demand. Matching ignores case, so "ok" and "OK" both give OK, and any string outside the list
 * gives UNKNOWN.
 */
package ru.melvomex.goodapps1.data.json.sync;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject public class JsonResponse {

    public enum Response {OK, FAILED, ALREADY_EXISTS, NOTHING_CHANGED, WRONG_USER, WRONG_PASSWORD, UNKNOWN}

    @JsonField(name = "response") protected String mResponse;

    public Response getResponse(){
        Response res = Response.UNKNOWN;
        // Requires mResponse to be set: a reply without a "response" field leaves it null, and
        // this call then throws NullPointerException.
        if (mResponse.toLowerCase().equals("OK".toLowerCase())){
            res = Response.OK;
        } else if (mResponse.toLowerCase().equals("FAILED".toLowerCase())){
            res = Response.FAILED;
        } else if (mResponse.toLowerCase().equals("ALREADY_EXISTS".toLowerCase())){
            res = Response.ALREADY_EXISTS;
        } else if (mResponse.toLowerCase().equals("WRONG_USER".toLowerCase())){
            res = Response.WRONG_USER;
        } else if (mResponse.toLowerCase().equals("WRONG_PASSWORD".toLowerCase())){
            res = Response.WRONG_PASSWORD;
        } else if (mResponse.toLowerCase().equals("NOTHING_CHANGED".toLowerCase())){
            res = Response.NOTHING_CHANGED;
        }
        return res;
    }
}
