// Stand-in for the Matrix client SDK's AudioInfo: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

public class AudioInfo extends FileInfo {
}
