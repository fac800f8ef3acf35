// Stand-in for ReplayMod's recorder: save is where it keeps each packet it receives; the packet
// stays valid after it.
package com.replaymod.recording.packet;

import com.replaymod.replaystudio.protocol.Packet;

public class PacketListener {
    public void save(Packet packet) {
    }
}
