// Stand-in for the cloud account SDK's (Shipin7) device search request.
package com.hikvision.shipin7sdk.bean.req;

public class SearchInfo {
    private String mDeviceSerial;

    public SearchInfo() {
    }

    public void setDeviceSerial(String serial) {
        mDeviceSerial = serial;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }
}
