// Stand-in for the Matrix client SDK's ChannelApi: only the members this project calls.
package org.gallarel.androidsdk.rest.api;

/** Retrofit interface of the channel endpoints; the project calls none of them through the SDK. */
public interface ChannelApi {
}
