// Stand-in for the Matrix client SDK's IncomingRoomKeyRequestCancellation: only the members this project calls.
package org.gallarel.androidsdk.crypto;

/** The cancellation of a room key request. */
public class IncomingRoomKeyRequestCancellation extends IncomingRoomKeyRequest {
}
