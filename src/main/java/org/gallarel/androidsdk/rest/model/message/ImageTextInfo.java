/*
 * Four strings for an image-and-text entry: a link url, an image, a title and a description.
 */
package org.gallarel.androidsdk.rest.model.message;

public class ImageTextInfo {

    public String url;
    public String image;
    public String title;
    public String desc;
}
