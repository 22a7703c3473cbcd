// Stand-in for the Matrix client SDK's PublicRoomsParams: only the members this project calls.
package org.gallarel.androidsdk.rest.model.publicroom;

/** Request of the public room directory. */
public class PublicRoomsParams {
    public String server;
    public Integer limit;
    public String since;
    public String filter;
}
