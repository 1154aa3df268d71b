/*
 * Configures a network camera over its PSIA HTTP interface so that it pushes alarm events to a
 * fixed notification host, or removes that host again. Both public methods call one private
 * routine. That routine first runs the HTTP port request, then sends a Basic-auth PUT with an
 * HttpHostNotification XML body to notification slot 1. It maps the response code to a boolean and
 * records an error code through ErrorsManager when the call fails.
 */
package com.ixnomex.dinox.business.cloudmessage;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.IpUtil;
import com.ixnomex.dinox.base.constant.CloudMessageConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.md5.BASE64Encoder;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;

/**
 * 设备报警上报操作类
 */
class DeviceAlarmOperator {

    private static final String TAG = "DeviceAlarmBusiness";

    /**
     * 向设备设置报警服务器地址
     * 
     * @param device
     *            本地设备数据
     */
    public boolean setAlarmAddresssWithDevice(final LocalDevice device) {
        // Passing true writes the alarm host, port and event interval into the device's
        // notification slot.
        return setOrClearAlarmAddressWithDevice(device, true);
    }

    /**
     * 向设备清除报警服务器地址
     * 
     * @param device
     *            本地设备数据
     */
    public boolean clearAlarmAddressWithDevice(final LocalDevice device) {
        // Passing false sends the same request with an empty host and port 0.
        return setOrClearAlarmAddressWithDevice(device, false);
    }

    /**
     * 向设备设置或清除报警服务器地址
     * 
     * @param device
     *            本地设备数据
     * @param isSet
     *            true是设置报警服务器地址；false是清除报警服务器地址
     */
    private boolean setOrClearAlarmAddressWithDevice(final LocalDevice device,
            final boolean isSet) {

        // Runs before the device's IP and HTTP port are read on the next lines; its return value
        // is not used.
        LocalDeviceBusiness.getInstance().requestToGetHttpPort(device);

        final String ip = device.getIpDomainAddress();
        final int httpPort = device.getHTTPPort();
        String sUrl = String
                .format("http://%1$s:%2$d/PSIA/Custom/Event/notification/httpHost/1",
                        ip, httpPort);

        String username = device.getUserName();
        String password = device.getPassword();
        // Credentials go in a Basic header: user "admin" and password "pw" are joined as
        // "admin:pw", base64-encoded and prefixed with "Basic ".
        BASE64Encoder encoder = new BASE64Encoder();
        String userNamePass = encoder.encode(String.format("%s:%s", username,
                password).getBytes());
        String auth = String.format("Basic %s", userNamePass);

        String[][] contentType = { { "Content-type", "text/xml; charset=utf-8" },
                { "Authorization", auth } };

        String host = "";
        int port = 0;
        int time = CloudMessageConstant.ALARM_INTERVAL;
        String param;
        // When clearing, host stays empty and port stays 0, so the same XML overwrites the slot
        // with an empty address; the interval is sent in both cases.
        if (isSet) {
            host = "alarm.push-service.example";
            port = CloudMessageConstant.ALARM_SERVICE_PORT;
        }
        // The addressing element depends on IpUtil.isIp: an accepted IP goes in ipAddress with
        // addressingFormatType ipaddress, and anything else goes in hostName. Placeholders 1, 2
        // and 3 are host, port and interval.
        if (IpUtil.isIp(host)) {
            String formatStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><HttpHostNotification version=\"1.0\" xmlns=\"urn:psialliance-org\"><id>1</id><url>/</url><protocolType>HTTP</protocolType><parameterFormatType>XML</parameterFormatType><addressingFormatType>ipaddress</addressingFormatType><ipAddress>%1$s</ipAddress><portNo>%2$d</portNo><userName></userName><httpAuthenticationMethod>none</httpAuthenticationMethod><Extensions xmlns=\"urn:selfextension:psiaext-ver10-xsd\"><intervalBetweenEvents>%3$d</intervalBetweenEvents></Extensions></HttpHostNotification>";
            param = String.format(formatStr, host, port, time);
        } else {
            String formatStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><HttpHostNotification version=\"1.0\" xmlns=\"urn:psialliance-org\"><id>1</id><url>/</url><protocolType>HTTP</protocolType><parameterFormatType>XML</parameterFormatType><addressingFormatType>hostname</addressingFormatType><hostName>%1$s</hostName><portNo>%2$d</portNo><userName></userName><httpAuthenticationMethod>none</httpAuthenticationMethod><Extensions xmlns=\"urn:selfextension:psiaext-ver10-xsd\"><intervalBetweenEvents>%3$d</intervalBetweenEvents></Extensions></HttpHostNotification>";
            param = String.format(formatStr, host, port, time);
        }

        int result = CloudMsgUtil.httpRequest(sUrl,
                "PUT", contentType, param).getResponseCode();

        CustomLog.i(TAG, "向设备 " + (isSet ? "设置报警服务器地址" : "清除报警服务器地址")
                + "  返回值：" + result + " (“200-300”表示成功)");

        // Any 2xx code is success. A code of -1 records error 7, every other code records error
        // 23, and both of those return false.
        boolean resultValue = true;
        if (result >= 200 && result < 300) {
            resultValue = true;
        } else if (result == -1) {
            ErrorsManager.getInstance().setLastError(7);
            resultValue = false;
        } else {
            ErrorsManager.getInstance().setLastError(23);
            resultValue = false;
        }

        return resultValue;
    }
}
