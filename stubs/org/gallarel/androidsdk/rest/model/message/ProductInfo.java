// Stand-in for the Matrix client SDK's ProductInfo: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

public class ProductInfo implements java.io.Serializable {
    public String code;
    public String name;
    public String rate;
    public String url;
}
