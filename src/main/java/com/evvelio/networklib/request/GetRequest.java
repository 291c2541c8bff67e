/*
 * A plain GET with no body, using BaseRequest's defaults.
 */
package com.evvelio.networklib.request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url, "GET");
    }
}
