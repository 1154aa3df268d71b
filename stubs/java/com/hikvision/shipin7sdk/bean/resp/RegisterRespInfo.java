// Stand-in for the cloud account SDK's (Shipin7) reply to a registration.
package com.hikvision.shipin7sdk.bean.resp;

public class RegisterRespInfo {
}
