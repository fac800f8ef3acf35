// Stand-in for ReplayStudio's replay metadata, written as metaData.json.
package com.replaymod.replaystudio.replay;

/**
 * Only setters here; ReplayStudio's metadata also has the matching getters.
 */
public class ReplayMetaData {
    private boolean singleplayer;
    private String serverName;
    private String customServerName;
    private String generator;
    private long date;
    private String mcversion;
    private String fileFormat;
    private int fileFormatVersion;
    private int protocol;
    private int duration;
    private String[] players;

    public void setSingleplayer(boolean singleplayer) {
        this.singleplayer = singleplayer;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCustomServerName(String customServerName) {
        this.customServerName = customServerName;
    }

    public void setGenerator(String generator) {
        this.generator = generator;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setMcVersion(String mcversion) {
        this.mcversion = mcversion;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public void setFileFormatVersion(int fileFormatVersion) {
        this.fileFormatVersion = fileFormatVersion;
    }

    public void setProtocolVersion(int protocol) {
        this.protocol = protocol;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlayers(String[] players) {
        this.players = players;
    }
}
