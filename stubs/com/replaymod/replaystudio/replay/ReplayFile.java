// Stand-in for ReplayStudio's replay file: keeps its entries and writes them as a zip (.mcpr) on
// save.
package com.replaymod.replaystudio.replay;

import com.google.gson.Gson;
import com.replaymod.replaystudio.io.ReplayOutputStream;
import com.replaymod.replaystudio.protocol.PacketTypeRegistry;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ReplayFile implements Closeable {
    private static final Gson GSON = new Gson();

    private final Path path;
    private final Map<String, byte[]> entries = new LinkedHashMap<>();

    public ReplayFile(Path path) {
        this.path = path;
    }

    public void writeMetaData(PacketTypeRegistry registry, ReplayMetaData metaData) {
        entries.put("metaData.json", GSON.toJson(metaData).getBytes(StandardCharsets.UTF_8));
    }

    public void writeModInfo(Collection<String> mods) {
        entries.put("mods.json", GSON.toJson(Map.of("requiredMods", mods)).getBytes(StandardCharsets.UTF_8));
    }

    public ReplayOutputStream writePacketData() {
        return new ReplayOutputStream(new ByteArrayOutputStream() {
            @Override
            public void close() {
                entries.put("recording.tmcpr", toByteArray());
            }
        });
    }

    public void save() throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(path))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
    }

    /**
     * Does nothing in this stub, unlike ReplayStudio's zip replay file, which closes its archive
     * and deletes its temporary files.
     */
    @Override
    public void close() {
    }
}
