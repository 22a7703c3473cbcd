package org.gallarel.androidsdk.rest.model.crypto;

import android.text.TextUtils;

import java.util.Map;

/**
 * Model for the response of a /keys/upload request.
 */
public class KeysUploadResponse {
    /**
     * For each key algorithm, the number of keys the server currently has in store for this device.
     */
    public Map<String, Integer> oneTimeKeyCounts;

    /**
     * Helper method
     *
     * @param algorithm key algorithm
     * @return true if oneTimeKeyCounts is not null and contains algorithm, other wise false
     */
    public boolean hasOneTimeKeyCountsForAlgorithm(String algorithm) {
        // Returns false instead of throwing when the map or the algorithm is null.
        return oneTimeKeyCounts != null && algorithm != null && oneTimeKeyCounts.containsKey(algorithm);
    }

    /**
     * Indicates the number of one time keys for the given algorithm.
     *
     * @param algorithm key algorithm
     * @return the number of stored one time keys
     */
    public int oneTimeKeyCountsForAlgorithm(String algorithm) {
        // Returns 0 when the map is missing, the algorithm is null or empty, or there is no entry.
        // A stored 0 therefore looks the same as no entry; use hasOneTimeKeyCountsForAlgorithm to
        // tell them apart.
        int result = 0;

        if (null != oneTimeKeyCounts) {
            if (!TextUtils.isEmpty(algorithm)) {
                Integer value = oneTimeKeyCounts.get(algorithm);

                if (null != value) {
                    // Unboxing happens only after the null check, so a null map value cannot
                    // throw.
                    result = value;
                }
            }
        }

        return result;
    }
}
