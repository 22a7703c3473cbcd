// Stand-in for the Matrix client SDK's TokensChunkResponse: only the members this project calls.
package org.gallarel.androidsdk.rest.model;

import java.util.List;

/** A page of items between two pagination tokens. */
public class TokensChunkResponse<T> {
    public String start;
    public String end;
    public List<T> chunk;
}
