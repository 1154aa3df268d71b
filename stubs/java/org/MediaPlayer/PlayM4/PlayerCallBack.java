// Stand-in for the PlayM4 player's callback types (the video decoder/renderer is not rebuilt).
package org.MediaPlayer.PlayM4;

/**
 * Callback types of the player.
 */
public class PlayerCallBack {

    /**
     * Called once the index of a file opened with openFile is built.
     */
    public interface PlayerFileRefCB {
        void onFileRefDone(int nPort);
    }

    /**
     * Called on the player's thread once a file, or a stream whose end was marked with
     * inputData(port, null, -1), has been played through.
     */
    public interface PlayerPlayEndCB {
        void onPlayEnd(int nPort);
    }
}
