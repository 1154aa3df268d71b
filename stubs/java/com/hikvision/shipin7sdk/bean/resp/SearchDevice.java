// Stand-in for the cloud account SDK's (Shipin7) device search result.
package com.hikvision.shipin7sdk.bean.resp;

public class SearchDevice {
    private final String mDisplayName;
    private final int mAvailableChannelCount;

    public SearchDevice(String displayName, int availableChannelCount) {
        mDisplayName = displayName;
        mAvailableChannelCount = availableChannelCount;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getAvailableChannelCount() {
        return mAvailableChannelCount;
    }
}
