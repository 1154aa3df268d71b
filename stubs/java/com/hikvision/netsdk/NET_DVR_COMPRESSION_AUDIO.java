// Stand-in for the recorder SDK (com.hikvision.netsdk): voice-talk audio encoding of a device (1 G.711 mu-law, 2 G.711 A-law).
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_AUDIO {
    public byte byAudioEncType;
}
