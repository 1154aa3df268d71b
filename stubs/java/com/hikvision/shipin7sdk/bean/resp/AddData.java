// Stand-in for the cloud account SDK's (Shipin7) reply to adding a device.
package com.hikvision.shipin7sdk.bean.resp;

public class AddData {
}
