// Stand-in for Emotecraft's ServerEmoteAPI: reads a JSON emote file into one animation.
package io.github.kosmx.emotes.api.events.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class ServerEmoteAPI {
    private ServerEmoteAPI() {}

    /** {"name":"Wave","emote":{"endTick":40,"isLoop":false}}; formats other than json give no animation. */
    public static List<KeyframeAnimation> deserializeEmote(InputStream in, String quarkName, String format) {
        // Emotecraft itself also reads its binary and Quark formats, but this stub gives those an
        // empty list.
        if (!"json".equals(format)) return List.of();
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject emote = root.getAsJsonObject("emote");
        String name = root.has("name") ? root.get("name").getAsString() : quarkName;
        return List.of(new KeyframeAnimation(name, emote.get("endTick").getAsInt(),
                emote.has("isLoop") && emote.get("isLoop").getAsBoolean()));
    }
}
