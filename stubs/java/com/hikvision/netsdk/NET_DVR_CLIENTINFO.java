// Stand-in for the recorder SDK (com.hikvision.netsdk): what a live view asks for (lLinkMode top bit set = sub stream).
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
    public int lChannel;
    public int lLinkMode;
    public String sMultiCastIP;
}
