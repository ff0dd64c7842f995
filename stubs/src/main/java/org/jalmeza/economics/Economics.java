// Stand-in for the Economics mod: its mod class, so that the mod id "economics" is loaded.
package org.jalmeza.economics;

import net.neoforged.fml.common.Mod;

@Mod("economics")
public class Economics {
}
