// Stand-in for the Emotecraft mod: its mod class, so that the mod id "emotecraft" is loaded.
package io.github.kosmx.emotes;

import net.neoforged.fml.common.Mod;

@Mod("emotecraft")
public class Emotecraft {
}
